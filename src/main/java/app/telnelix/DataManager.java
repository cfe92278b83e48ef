/*
 * Process-wide static state shared between screens: the login screen writes username and password,
 * and OpenVpnService reads them when it logs in to a server. FlagIds turns an index into a flag
 * drawable.
 */
package app.telnelix;

public class DataManager {
    public static String username;
    public static String password;

    public static String[] Server_IPS;
    public static String[] Server_NameS;
    public static String[] Server_Na;
    public static String[] Server_MP;

    /**
     * Index n holds R.drawable.f_n for n from 0 to 40, so an index picks the flag with the same
     * number; the tests expect the chosen row 2 to show f_2.
     */
    public static int[] FlagIds = {
            R.drawable.f_0, R.drawable.f_1, R.drawable.f_2, R.drawable.f_3, R.drawable.f_4,
            R.drawable.f_5, R.drawable.f_6, R.drawable.f_7, R.drawable.f_8, R.drawable.f_9,
            R.drawable.f_10, R.drawable.f_11, R.drawable.f_12, R.drawable.f_13, R.drawable.f_14,
            R.drawable.f_15, R.drawable.f_16, R.drawable.f_17, R.drawable.f_18, R.drawable.f_19,
            R.drawable.f_20, R.drawable.f_21, R.drawable.f_22, R.drawable.f_23, R.drawable.f_24,
            R.drawable.f_25, R.drawable.f_26, R.drawable.f_27, R.drawable.f_28, R.drawable.f_29,
            R.drawable.f_30, R.drawable.f_31, R.drawable.f_32, R.drawable.f_33, R.drawable.f_34,
            R.drawable.f_35, R.drawable.f_36, R.drawable.f_37, R.drawable.f_38, R.drawable.f_39,
            R.drawable.f_40
    };
}
