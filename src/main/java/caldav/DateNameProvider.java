package caldav;

/**
 * Base address of the Retrofit client in CalDavHelper. Every call passes its full address with @Url,
 * so the base is the resource host's root.
 */
public class DateNameProvider {
    private static DateNameProvider instance;

    public static synchronized DateNameProvider getInstance() {
        if (instance == null) {
            instance = new DateNameProvider();
        }
        return instance;
    }

    public String baseUrl() {
        return SkinManager.getInstance().getResourceRoot();
    }
}
