package pl.welrerex.calendar.backend.sync.dto;

/**
 * The backend's answer to an upload: code 0 means stored, otherwise message says why not.
 */
public class ResponseDto {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
