package com.welbenex.ecs.exec;

/**
 * Provides the current Elastic COBOL version.
 */
public class Version {
    private static final String PRODUCT_NAME="Elastic COBOL";
    /**
     * Non-final so the static initializer can assign them; 0 stays if parsing never reaches a
     * field.
     */
    private static int VERSION_MAJOR=0;
    private static int VERSION_MINOR=0;
    private static int VERSION_SUBMINOR=0;

    /**
     * Each token must be a plain decimal int, parsed once at class load.
     */
    private static final String BUILD_VERSION_MAJOR = "17";
    private static final String BUILD_VERSION_MINOR = "6";
    private static final String BUILD_VERSION_SUBMINOR = "5";

    static {
        try {
            VERSION_MAJOR=Integer.parseInt(BUILD_VERSION_MAJOR);
            VERSION_MINOR=Integer.parseInt(BUILD_VERSION_MINOR);
            VERSION_SUBMINOR=Integer.parseInt(BUILD_VERSION_SUBMINOR);
        } catch (Exception e) { // a token that is not a number leaves the remaining versions at 0
        }
    }

    public static void main(String[] args) {
        outputVersion();
    }

    /**
     * Writes the version to <code>System.out</code>
     */
    public static void outputVersion() {
        System.out.println(Version.getVersion());
    }

    /**
     * Returns the product version as a human-readable string.
     * 
     * @return <code>"Elastic COBOL Vmaj.min.smin"</code>
     * @see #getMajor()
     * @see #getMinor()
     * @see #getSubMinor()
     */
    public static String getVersion() {
        // With the build tokens 17, 6 and 5 this yields "Elastic COBOL V17.6.5"; a field whose
        // token failed to parse shows as 0.
        return PRODUCT_NAME+" V"+VERSION_MAJOR+"."+VERSION_MINOR+"."+VERSION_SUBMINOR;
    }

    /**
     * Returns the major product version.
     * 
     * @return the major product version
     */
    public static int getMajor() {
        return VERSION_MAJOR;
    }

    /**
     * Returns the minor product version.
     * 
     * @return the minor product version
     */
    public static int getMinor() {
        return VERSION_MINOR;
    }

    /**
     * Returns the subminor product version.
     * 
     * @return the subminor product version
     */
    public static int getSubMinor() {
        return VERSION_SUBMINOR;
    }
}
