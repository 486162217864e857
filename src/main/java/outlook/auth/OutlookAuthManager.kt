package outlook.auth

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.outlook.login.AuthenticationProvider
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AppException
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.OutlookAccountUtils
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException

object OutlookAuthManager {

    private var clientApp: IMultipleAccountPublicClientApplication? = null
    private var accounts: MutableList<IAccount>? = null
    /**
     * Requested on every token acquisition and passed to each authentication provider.
     */
    private val scopes: Array<String> = arrayOf("calendars.read", "calendars.readwrite", "user.read")


    fun createClientApp(
        context: Context,
        listener: IPublicClientApplication.IMultipleAccountApplicationCreatedListener?,
        createNew: Boolean = false
    ) {
        // Unless createNew is set, an existing client is reused and the listener is called
        // synchronously; otherwise a new client is built and replaces the stored one once created.
        if (!createNew) {
            clientApp?.let {
                listener?.onCreated(it)
                return
            }
        }
        val application = MainApplication.instance!!
        // Creates the client from the personal-account config, the release one in release builds
        PublicClientApplication.createMultipleAccountPublicClientApplication(
            context,
            if ((application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) R.raw.auth_config_personal_account_release else R.raw.auth_config_personal_account,
            object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                    // Stored before the caller is told, so createAuthProvider and later calls find
                    // the client from inside the listener.
                    setClientApp(application)
                    listener?.onCreated(application)
                }


                override fun onError(exception: MsalException) {
                    listener?.onError(exception)
                }
            })
    }


    fun loadAccountById(accountId: String?, listener: AccountResultListener) {
        val accounts = this.accounts
        if (accounts != null) {
            // Only a non-empty match returns early; a cached list without this id falls through to
            // a full reload.
            accounts.firstOrNull { account -> account.id == accountId }?.let {
                listener.onResult(it)
                return
            }
        }
        // not cached: load the accounts and look again
        val context = MainApplication.instance!!
        loadAccountsRemote(
            context,
            object : AccountsListener {
                override fun onAccountsLoaded(accounts: MutableList<IAccount>?) {
                    // Reads the accounts stored by the remote load rather than the callback
                    // argument; both hold the same list here, and the lookup gives null when no id
                    // matches.
                    listener.onResult(getAccounts()?.firstOrNull { account -> account.id == accountId })
                }

                override fun onError(exception: MsalException) {
                    listener.onResult(null)
                }
            }
        )
    }

    fun getAccounts() = accounts

    fun createAuthProvider(account: IAccount): AuthenticationProvider {
        // Requires a client created earlier through createClientApp; the non-null assertion throws
        // if none exists yet.
        return AuthenticationProvider(clientApp!!, account, scopes)
    }

    fun getScopes() = scopes


    interface LoginListener {
        fun onError(exception: MsalException)

        fun onCancel()

        fun onSuccess(account: IAccount)
    }

    fun loadAccountsRemote(context: Context, listener: AccountsListener?) {
        // Fails fast with a client exception instead of creating a client or querying accounts
        // while offline.
        if (!NetworkMonitor.isNetworkAvailable()) {
            listener?.onError(MsalClientException("network error"))
            return
        }
        createClientApp(context, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                application.getAccounts(object : IPublicClientApplication.LoadAccountsCallback {
                    override fun onTaskCompleted(result: MutableList<IAccount>?) {
                        // Replaces the cache with whatever the client returns, including null, so
                        // a later cached load delivers nothing until accounts exist again.
                        setAccounts(result)
                        listener?.onAccountsLoaded(result)
                    }

                    override fun onError(exception: MsalException) {
                        DataReportUtils.reportException(AppException("loadAccount ${exception.errorCode} ${exception.javaClass.simpleName}", exception))
                        listener?.onError(exception)
                    }
                })
            }

            override fun onError(exception: MsalException) {
                DataReportUtils.reportException(AppException("onError ${exception.errorCode} ${exception.javaClass.simpleName}", exception))
                listener?.onError(exception)
            }
        })
    }

    fun loadAccountsCached(context: Context, listener: AccountsListener?) {
        val cachedAccounts = this.accounts
        // The cached list is delivered only when non-empty, and the remote load below always runs
        // too, so a listener can be called twice: once with the cache, then with the fresh result
        // or an error.
        if (cachedAccounts != null && cachedAccounts.size > 0 && listener != null) {
            listener.onAccountsLoaded(cachedAccounts)
        }
        // Runs even when the cache was delivered, so the stored accounts are refreshed on every
        // call; with no network the listener gets onError after the cached result.
        loadAccountsRemote(context, listener)
    }

    /**
     * Informed of the result of loading the signed-in accounts.
     */
    interface AccountsListener {
        /**
         * Called with the loaded accounts; may first be called with the cached list.
         *
         * @param accounts List of all signed-in accounts
         */
        fun onAccountsLoaded(accounts: MutableList<IAccount>?)

        /**
         * Called when the accounts cannot be loaded.
         *
         * @param exception MsalException
         */
        fun onError(exception: MsalException)
    }


    interface AccountResultListener {
        fun onResult(account: IAccount?)
    }


    /**
     * Always starts an interactive token request for the shared scopes without a preselected
     * account; the chosen account comes back through onSuccess.
     */
    fun signIn(activity: Activity, loginListener: LoginListener) {
        createClientApp(activity, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                acquireToken(activity, application, loginListener)
            }

            override fun onError(exception: MsalException) {
                loginListener.onError(exception)
            }
        })
    }


    /**
     * Interactive token request bound to the given account. Its outcome is not passed to any
     * caller; only a failure to create the client is reported.
     */
    fun repairAccount(activity: Activity, account: IAccount) {
        createClientApp(activity, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                application.acquireToken(
                    AcquireTokenParameters.Builder()
                        .withScopes(getScopes().asList())
                        .forAccount(account)
                        .startAuthorizationFromActivity(activity)
                        .withCallback(object :AuthenticationCallback{
                            override fun onSuccess(result: IAuthenticationResult?) {

                            }

                            override fun onCancel() {

                            }

                            override fun onError(e: MsalException?) {

                            }

                        })
                        .build()
                )
            }

            override fun onError(exception: MsalException) {
                DataReportUtils.reportException(AppException("repairAccount ${exception.errorCode} ${exception.javaClass.simpleName}", exception))
            }
        })
    }

    fun setAccounts(accounts: MutableList<IAccount>?) {
        this.accounts = accounts
    }


    fun setClientApp(clientApp: IMultipleAccountPublicClientApplication?) {
        this.clientApp = clientApp
    }


    private fun acquireToken(
        activity: Activity,
        application: IMultipleAccountPublicClientApplication,
        listener: LoginListener
    ) {
        application.acquireToken(
            AcquireTokenParameters.Builder()
                .withScopes(getScopes().asList())
                .startAuthorizationFromActivity(activity)
                .withCallback(object : AuthenticationCallback {
                    override fun onSuccess(authenticationResult: IAuthenticationResult) {
                        listener.onSuccess(authenticationResult.account)
                    }

                    override fun onError(exception: MsalException) {
                        listener.onError(exception)
                    }

                    override fun onCancel() {
                        listener.onCancel()
                    }
                })
                .build()
        )
    }


    /**
     * Local sign-out handling runs before the account is removed from the client, and a failure to
     * create the client is ignored.
     */
    fun signOut(context: Context, account: IAccount?) {
        createClientApp(context, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                OutlookAccountUtils.onSignOut()
                // Removal errors are logged and reported rather than thrown, so the local sign-out
                // already done stays in effect.
                try {
                    application.removeAccount(account, object : IMultipleAccountPublicClientApplication.RemoveAccountCallback {
                        override fun onRemoved() {}

                        override fun onError(exception: MsalException) {
                            exception.printStackTrace()
                            DataReportUtils.reportException(AppException("signOut ${exception.javaClass.simpleName}", exception))
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    DataReportUtils.reportException(AppException("signOut ${e.javaClass.simpleName}", e))
                }
            }

            override fun onError(exception: MsalException) {}
        })
    }
}
