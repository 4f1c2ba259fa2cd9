/*
 * Gson fills the public fields from the reply, which needs the no-argument constructor. The
 * two-argument constructor builds error envelopes that have no result.
 */
package cn.talreren.shop.net;

/**
 * The server's envelope: code 200 is success, any other code an error described by msg.
 */
public class Res<T> {
    public static final int SUCCESS = 200;

    public int code;
    public String msg;
    public T result;

    public Res() {
    }

    public Res(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
