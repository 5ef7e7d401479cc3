package com.baidu.cloudenterprise.kernel.encode;

/**
 * hex编码工具类。
 */
public class HexEncoder {

    /**
     * 将字节数组转成十六进制，每个字节后追加指定string，
     * isUpper为true时输出大写
     *
     * @param bs        bs
     * @param delimiter delimiter
     * @param isUpper   isUpper
     * @return 十六进制
     */
    public static String toHex(byte[] bs, String delimiter, boolean isUpper) {
        if (bs == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bs) {
            String result = Integer.toHexString(b & 0xFF);
            if (isUpper) {
                result = result.toUpperCase();
            }
            //只有一位的，前面+“0”
            if (result.length() == 1) {
                builder.append("0");
            }
            builder.append(result).append(delimiter);
        }
        return builder.toString();
    }

    /**
     * 将字节数组转成十六进制
     *
     * @param bs      bs
     * @param isUpper isUpper
     * @return 十六进制
     */
    public static String toHex(byte[] bs, boolean isUpper) {
        return toHex(bs, "", isUpper);
    }

    /**
     * 将字节数组转成十六进制
     *
     * @param bs bs
     * @return 十六进制
     */
    public static String toHex(byte[] bs) {
        return toHex(bs, false);
    }


}
