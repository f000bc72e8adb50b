/*
 * Holds the server endpoint addresses as constants. All but SPOTMARKET_URL are built by appending
 * a path to HOSTNAME. Entries ending in "/" are prefixes that callers complete with a further path
 * segment. GET_ALLEVENTS and GET_MYEVENTS share one path: the first fixes the final segment as -1,
 * and the second leaves it to the caller.
 */
package mcx.mcxleap;

public class MCX_URLs {
    /**
     * Ends in a slash, so each path below is appended without a leading one.
     */
    private static final String HOSTNAME ="https://api.exchange.example:3002/";

    public static final String LOGIN_URL = HOSTNAME+"api/userLogin";
    public static final String SIGNUP_URL=HOSTNAME+"api/userRegistration";
    public static final String SEND_OTP = HOSTNAME+"api/mobileGetOTP";
    public static final String HELP_SEND_VIA_POST_URL = HOSTNAME+"api/addViaPost";
    public static final String HELP_SOFTDOWNLOAD_URL = HOSTNAME+"api/addsoftCopyDownloadDetals";
    public static final String LOGOUT_USER = HOSTNAME+"api/logOut/";
    public static final String FORGOT_PASSWORD= HOSTNAME+"api/forgotPassword";
    /**
     * An absolute address on a separate host, not built from HOSTNAME.
     */
    public static final String SPOTMARKET_URL="https://mobile.exchange.example/WCFTestLib.Service1.svc/mcxweb/GetSpotMarketPrice/EN";
    public static final String GET_STATES = HOSTNAME+"api/getRegions/";
    public static final String TOPICOFINTEREST_URL = HOSTNAME+"api/addTopicOfIntrest";
    public static final String TRAINING_URL = HOSTNAME+"api/getTrainingList";
    public static final String CIRCULERS_URL = HOSTNAME+"api/all-circulars";
    public static final String UPDATE_PROFILE = HOSTNAME+"api/updateProfile";
    public static final String SEND_FUNCTIONS = HOSTNAME+"api/addfunctionsViaPost";
    public static final String ADD_EVENTS_QUESTION=HOSTNAME+"api/eventQestion/";
    public static final String REGISTER_EVENT = HOSTNAME+"api/subscribeInvestorsToEvent";
    public static final String ADD_EVENT_FEEDBACK = HOSTNAME+"api/subscriberFeedBack";
    public static final String GET_LEAFLET_BROUTURE_BY_USER_URL = HOSTNAME+"api/getHardCopyViaPostDetailsById/";
    /**
     * Same path as GET_MYEVENTS, with the final segment fixed at -1.
     */
    public static final String GET_ALLEVENTS = HOSTNAME+"api/getAllEventsWithDetails/-1";
    public static final String ADD_REQUESTEVENT = HOSTNAME+"api/requestEvent";
    public static final String ADD_USER_SELFIE=HOSTNAME+"api/addSelfyToEventGallery/"; // this call is to add user selfies to events.
    public static final String GET_MYEVENTS = HOSTNAME+"api/getAllEventsWithDetails/"; // this call is to get the list of events registered by a particular user
    public static final String ADD_MYEVENT_FEEDBACK = HOSTNAME+"api/givenFeedBackToEventFeedBackQuestionsByInvester/";

}
