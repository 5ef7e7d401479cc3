/*
 * Reads an SRT subtitle file into a list of SubtitleItem cues with start and end times in
 * milliseconds and plain text. parse first guesses the file's charset with detectCharset, then
 * scans line by line. Any line containing an hh:mm:ss,mmm timestamp is treated as a timing line
 * and parsed by parseTimeLine. The lines after it, up to a blank line, form the cue text, which
 * stripTags cleans of {...} and <...> markup. A timing line that fails number parsing is skipped;
 * other errors end the scan and return the cues gathered so far.
 */
package com.baidu.cyberplayer.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrtParser extends SubtitleParser{

    @Override
    public List<SubtitleItem> parse(String path) {
        // The result is never null; at worst it is an empty list.
        return parse(new File(path));
    }

    public List<SubtitleItem> parse(File file) {
        ArrayList<SubtitleItem> list = new ArrayList<SubtitleItem>();
        try {
            // The charset is fixed before the reader opens, so the whole file is decoded with one
            // guess.
            String charset = detectCharset(file);
            BufferedReader reader = null;

            try {
                // The buffer holds 96 * 2048 = 196608 chars.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset), 96 * 2048);

                String text = null;
                Pattern timePattern = Pattern.compile("\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d");

                while ((text = reader.readLine()) != null) {
                    Matcher timeMacher = timePattern.matcher(text);
                    // find is used, so a timestamp anywhere in the line qualifies; cue index lines
                    // have no timestamp and are passed over.
                    if (timeMacher.find()) {
                        SubtitleItem item = null;
                        try {
                            item = parseTimeLine(text);
                        }catch (NumberFormatException e) {
                            Logger.error("SrtParser", "paseTime error", e);
                            continue;
                        }
                        // The line after the timing line is always taken as the first text line,
                        // even when it is blank. Later lines are joined with '\n' until a blank
                        // line or end of file.
                        StringBuilder sb = new StringBuilder(reader.readLine());
                        text = reader.readLine();
                        while(!"".equals(text) && text != null){
                            sb.append("\n").append(text);
                            text = reader.readLine();
                        }
                        item.setText(stripTags(sb).toString());
                        list.add(item);
                    }
                }
                // Closing here and nulling reader keeps the finally block from closing it a second
                // time.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // errors on close are ignored
                    }
                    reader = null;
                }
            } catch (IOException e) {
                Logger.warn("SrtParser", "parse subtitle", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // errors on close are ignored
                    }
                    reader = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Removes every {...} span, then every <...> span, brackets included, so "{\an8}<i>Hi</i>"
     * becomes "Hi". A pass stops at the first opening mark with no later closing mark, so later
     * spans of that kind remain.
     */
    private StringBuilder stripTags(StringBuilder sb) {
        // filter {TAGS} {/TAGS}
        while (true) {
            int tagStart = sb.indexOf("{");
            if (tagStart == -1) break;
            int tagEnd = sb.indexOf("}", tagStart);
            if (tagEnd > tagStart) {
                sb.delete(tagStart, tagEnd+1);
            } else {
                break;
            }
        }

        // filter <TAGS>
        while (true) {
            int tagStart = sb.indexOf("<");
            if (tagStart == -1) break;
            int tagEnd = sb.indexOf(">", tagStart);
            if (tagEnd > tagStart) {
                sb.delete(tagStart, tagEnd+1);
            } else {
                break;
            }
        }
        return sb;
    }

    /**
     * 00:00:01,610 --> 00:00:04,080
     */
    private SubtitleItem parseTimeLine(String timeLine) {
        // Skips to the first digit and reads the start time at fixed offsets. For "00:00:01,610
        // --> 00:00:04,080" the hour, minute, second and millis come from positions 0, 3, 6 and 9,
        // giving 1*1000+610 = 1610 ms.
        SubtitleItem item = new SubtitleItem();
        int i = 0;
        while (i < timeLine.length() && !Character.isDigit(timeLine.charAt(i))) i++;
        // start time
        int hour = Integer.valueOf(timeLine.substring(i, i + 2));
        i = i + 3;
        int min = Integer.valueOf(timeLine.substring(i, i + 2));
        i = i + 3;
        int seconds = Integer.valueOf(timeLine.substring(i, i + 2));
        i = i + 3;
        int millis =Integer.valueOf(timeLine.substring(i, i + 3));

        item.setStart(millis + (seconds * 1000) + (min * 60 * 1000) + (hour * 60 * 60 * 1000));

        // end time
        i = i + 4;
        // i + 4 points past the three start millis digits and one space (position 13). The loop
        // then advances endTime over "-->" and spaces to the next digit, position 17 in the
        // example.
        int endTime = i;
        while (i < timeLine.length()) {
            int repay = endTime;
            if (!Character.isDigit(timeLine.charAt(repay))) {
                endTime ++;
                i ++;
            }else {
                break;
            }
        }
        // End hour, minute and second again use fixed offsets of 3, so the example reads 00, 00
        // and 04.
        hour = Integer.valueOf(timeLine.substring(endTime, endTime + 2));
        endTime = endTime + 3;
        min = Integer.valueOf(timeLine.substring(endTime, endTime + 2));
        endTime = endTime + 3;
        seconds = Integer.valueOf(timeLine.substring(endTime, endTime + 2));
        endTime = endTime + 3;

        i = endTime;
        int msStart = endTime;
        // End millis take every following digit, not exactly three, so "080" yields 80 and an end
        // of 4*1000+80 = 4080. With no digits, endMs stays 0.
        int endMs = 0;
        while (i < timeLine.length()) {
            int repay = endTime;
            if (Character.isDigit(timeLine.charAt(repay))) {
                i ++;
                endTime ++;
            }else {
                break;
            }
        }

        if (msStart != endTime) endMs = Integer.valueOf(timeLine.substring(msStart, endTime));
        item.setEnd(endMs + (seconds * 1000) + (min * 60 * 1000) + (hour * 60 * 60 * 1000));
        return item;
    }

    /**
     * Feeds at most the first 1024 bytes to CharsetDetector in a 1025-byte array, so short files
     * leave a zero tail. It maps the name CharsetResolver returns: ASCII becomes GBK, OTHER
     * becomes UTF-8, and any other name is used unchanged.
     */
    public String detectCharset(File filePath) throws IOException {
        FileInputStream fileInputStream = null;
        BufferedInputStream bis = null;

        try{
            fileInputStream = new FileInputStream(filePath);
            bis = new BufferedInputStream(fileInputStream);
            new InputStreamReader(bis);// reader is created but never used
            String charsetName = null;
            CharsetDetector charsetDetector = new CharsetDetector();

            long len = filePath.length();
            len = len > 1024 ? 1024 : len;
            byte[] content = new byte[1025];
            bis.read(content, 0, (int) len);
            charsetName = CharsetResolver.resolve(charsetDetector.detect(content));

            if(charsetName.equalsIgnoreCase("ASCII")){
                charsetName = "GBK";
            }else if(charsetName.equalsIgnoreCase("OTHER")){
                charsetName = "UTF-8";
            }
            return charsetName;
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (fileInputStream != null){
                fileInputStream.close();
            }
            if (null !=bis) {
                bis.close();
            }
        }
        // Reached only after an IOException while opening or reading; both streams are closed in
        // finally first.
        return "utf-8";
    }
}
