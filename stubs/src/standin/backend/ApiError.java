// Stand-in for the app's backend server: an answer with an error code and its message.
package standin.backend;

public class ApiError extends Exception {
    final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
