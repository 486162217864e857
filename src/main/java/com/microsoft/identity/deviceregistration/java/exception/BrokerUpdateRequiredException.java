package com.microsoft.identity.deviceregistration.java.exception;

import lombok.NonNull;

/**
 * Thrown when the broker must be updated; the package name identifies which broker that is.
 */
public class BrokerUpdateRequiredException extends DeviceRegistrationException
{
    public static final String UPDATE_BROKER_ERROR_MESSAGE = "Upgrade is required, please update broker";

    @NonNull
    private final String mBrokerPackageName;

    /**
     * Constructor to create an exception for update brokers operations.
     */
    public BrokerUpdateRequiredException(@NonNull final String brokerPackageName, Throwable e)
    {
        // Every instance passes the same fixed strings to the parent, so only the broker name and
        // cause differ.
        super("update_broker", UPDATE_BROKER_ERROR_MESSAGE, e);
        mBrokerPackageName = brokerPackageName;
    }

    public @NonNull String getBrokerPackageName()
    {
        return mBrokerPackageName;
    }
}
