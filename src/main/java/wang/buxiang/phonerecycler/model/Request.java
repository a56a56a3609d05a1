/*
 * Base request model: transType names the server operation, and the optional condition and
 * sortKind refine it. sortKind defaults to 0 (SORTKIND_TIME) when a constructor without it is
 * used.
 */
package wang.buxiang.phonerecycler.model;

public class Request {

    /**
     * Values for sortKind: 0 sorts by time, 1 by popularity.
     */
    public static final int SORTKIND_TIME = 0;
    public static final int SORTKIND_HOT = 1;

    public static final String TRANSTYPE_PUT_FEEDBACK = "putFeedback";
    public static final String TRANSTYPE_GET_FUNCTIONLIST = "getFunctionList";

    // 传输类型：putFeedback getFunctionList
    String transType;
    String condition;
    int sortKind;

    /**
     * Leaves condition null and sortKind 0.
     */
    public Request(String transType) {
        this.transType = transType;
    }

    /**
     * Leaves condition null.
     */
    public Request(String transType, int sortKind) {
        this.transType = transType;
        this.sortKind = sortKind;
    }

    public Request(String transType, String condition, int sortKind) {
        this.transType = transType;
        this.condition = condition;
        this.sortKind = sortKind;
    }

    public String getCondition() {
        return condition;
    }

    public int getSortKind() {
        return sortKind;
    }

    public String getTransType() {
        return transType;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setSortKind(int sortKind) {
        this.sortKind = sortKind;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
