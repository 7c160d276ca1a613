/*
 * Stand-in for a job of the Firebase JobDispatcher library (outside code) and its builder.
 */
package d.c.a;

public class l {
    public final String service;
    public final String tag;

    public l(String service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public static class b_2 {
        public final y driver;
        /** The job service's class name. */
        public String b;
        /** The job's tag. */
        public String d_4;

        public b_2(y driver) {
            this.driver = driver;
        }

        /** Builds the job. */
        public l j() {
            return new l(b, d_4);
        }
    }
}
