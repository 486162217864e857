package com.microsoft.identity.deviceregistration.java.exception;

import lombok.NonNull;

/**
 * Thrown when the calling app must be updated; the package name identifies which app that is.
 */
public class ApiUpdateRequiredException extends DeviceRegistrationException
{
    public static final String UPDATE_API_ERROR_MESSAGE = "Upgrade is required, please update device registration calling app";

    @NonNull
    private final String mCallingPackageName;

    /**
     * Constructor to create an exception for update device registration API operations.
     */
    public ApiUpdateRequiredException(@NonNull final String callingPackageName, Throwable e)
    {
        // Every instance passes the same fixed strings to the parent, so only the package name and
        // cause differ between instances.
        super("update_device_registration_api", UPDATE_API_ERROR_MESSAGE, e);
        mCallingPackageName = callingPackageName;
    }

    public @NonNull String getCallingPackageName()
    {
        return mCallingPackageName;
    }
}
