/*
 * Unchecked exception whose message is the name of its ErrorCode, so the code can be read both
 * from the message and from getErrorCode.
 */
package sk.quavania.library;

/**
 * Thrown by QuavaniaLibrary when it is created twice or used before it is created.
 */
public class QuavaniaException extends RuntimeException {

    public enum ErrorCode {
        LibraryAlreadyCreated,
        LibraryNotCreated
    }

    private final ErrorCode errorCode;

    public QuavaniaException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

}
