package stubserver;

/**
 * Thrown by an endpoint to answer with a non-zero {@code errno} (HTTP 200, as the app's parsers
 * read the body and throw RemoteException(errno)). Codes the app knows: -6 expired sign-in
 * (AccountExpireHandler), 2102 company does not exist, 2103 user does not exist, 2105 not an admin
 * (base/ErrorCodeHandler).
 */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final int EXPIRED = -6;
    public static final int PARAM = 2;
    public static final int NO_COMPANY = 2102;
    public static final int NO_USER = 2103;
    public static final int NOT_ADMIN = 2105;

    public final int errno;

    public ApiError(int errno, String message) {
        super(message);
        this.errno = errno;
    }
}
