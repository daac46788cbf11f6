// Part of the backend replacement: one func's handler; areas put theirs into the func registry.
package server;

public interface Api {

    /** Answers the call; the result becomes "data" (null leaves it out). Throw Fail for an error answer. */
    Object call(Req r);

    /** An error answer: HTTP 200 with code 0 and msg. */
    class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }
}
