package stubserver;

/**
 * Thrown by an endpoint to answer with a non-zero {@code errno} (HTTP 200, as the app's parsers
 * read the body and throw RemoteException(errno)). Codes the app knows: -6 expired sign-in
 * (AccountExpireHandler), 2102 company does not exist, 2103 user does not exist, 2105 not an admin
 * (base/ErrorCodeHandler). Files: -7 bad name, -8 exists, -9 not found, -10 no space in the user's
 * quota, 2231 no space in the company's, 118 no permission (FileUploadTask, CreateFolderHelper,
 * CopyMoveTask), 12 a batch with failed items (per-item errnos in {@code info}), 3 too many items.
 */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final int EXPIRED = -6;
    public static final int BAD_NAME = -7;
    public static final int EXISTS = -8;
    public static final int NOT_FOUND = -9;
    public static final int NO_SPACE = -10;
    public static final int PARAM = 2;
    public static final int TOO_MANY = 3;
    public static final int PARTIAL = 12;
    public static final int NO_PERMISSION = 118;
    public static final int NO_COMPANY = 2102;
    public static final int NO_USER = 2103;
    public static final int NOT_ADMIN = 2105;
    public static final int COMPANY_NO_SPACE = 2231;

    public final int errno;

    public ApiError(int errno, String message) {
        super(message);
        this.errno = errno;
    }
}
