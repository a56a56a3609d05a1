/*
 * Carries a user's feedback text together with the sender's name, the time, and device, ROM and
 * Android version details, as a request whose kind is set by transType.
 */
package wang.buxiang.phonerecycler.model;

public class PutFeedbackRequest extends Request{

    String userName;
    String feedback;
    String time;
    String phoneModel;
    String romBrand;
    String romVersion;
    String androidVersion;

    /**
     * transType is passed up to Request, where TRANSTYPE_PUT_FEEDBACK is the matching constant.
     * The other values are stored as given.
     */
    public PutFeedbackRequest(String transType, String userName, String feedback, String time, String phoneModel, String romBrand, String romVersion, String androidVersion) {
        super(transType);
        this.userName = userName;
        this.feedback = feedback;
        this.time = time;
        this.phoneModel = phoneModel;
        this.romBrand = romBrand;
        this.romVersion = romVersion;
        this.androidVersion = androidVersion;
    }

}
