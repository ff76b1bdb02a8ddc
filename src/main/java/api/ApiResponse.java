/*
 * Gson model for the server's reply envelope: keys c, m and d map to a status code, a message and
 * a typed data payload.
 */
package api;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<DataType> {
    public int getCode() {
        return code;
    }

    @SerializedName("c")
    private int code;

    @SerializedName("m")
    private String message;

    public DataType getData() {
        return data;
    }

    @SerializedName("d")
    private DataType data;
}
