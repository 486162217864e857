/* Stand-in for Microsoft's identity service behind MSAL's client (com.microsoft.identity.client),
   which a test device cannot reach: an MSAL client that knows the accounts a test signed in. The
   tests hand it to OutlookAuthManager.setClientApp. */
package com.ralrazo.aurora.database.outlook

import android.os.Looper
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalClientException
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * Stands in for MSAL's multiple-account client (Microsoft sign-in): it knows the accounts a test
 * signed in with [signIn] and nothing else, hands out a token for them and forgets an account on
 * removal. Signed out, it lists no account. Its interactive sign-in signs in [pickedOnSignIn], the
 * account the user picks on Microsoft's page (none: the user cancels).
 */
class LocalMsalClient {
    class Account(private val accountId: String, private val name: String) : IAccount {
        override fun getId() = accountId
        override fun getAuthority() = "https://login.microsoftonline.com/common"
        override fun getIdToken(): String? = null
        override fun getClaims(): Map<String, *>? = null
        override fun getUsername() = name
        override fun getTenantId() = "consumers"
        override fun equals(other: Any?) = other is IAccount && other.id == accountId
        override fun hashCode() = accountId.hashCode()
    }

    val accounts: MutableList<IAccount> = Collections.synchronizedList(ArrayList())

    fun signIn(account: IAccount) {
        accounts.add(account)
    }

    var pickedOnSignIn: IAccount? = null

    private fun token(account: IAccount) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(IAuthenticationResult::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getAccessToken" -> "token-${account.id}"
            "getAccount" -> account
            else -> null
        }
    } as IAuthenticationResult

    val client: IMultipleAccountPublicClientApplication = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(IMultipleAccountPublicClientApplication::class.java)
    ) { proxy, method, args ->
        when {
            method.name == "getAccounts" && args?.size == 1 ->
                (args[0] as IPublicClientApplication.LoadAccountsCallback).onTaskCompleted(ArrayList(accounts))
            method.name == "getAccounts" -> ArrayList(accounts)
            method.name == "acquireTokenSilent" && args?.size == 3 -> {
                val account = args[1] as IAccount
                check(account in accounts) { "not signed in" }
                token(account)
            }
            method.name == "acquireToken" && args?.size == 1 -> {
                val callback = (args[0] as AcquireTokenParameters).callback
                pickedOnSignIn?.let { signIn(it); callback.onSuccess(token(it)) } ?: callback.onCancel()
            }
            // MSAL's blocking removal waits for a result it posts to the main thread, so called there
            // it never returns; this one fails instead.
            method.name == "removeAccount" && args?.size == 1 -> {
                if (Looper.myLooper() == Looper.getMainLooper()) throw MsalClientException("main_thread")
                accounts.remove(args[0] as IAccount)
            }
            method.name == "removeAccount" && args?.size == 2 -> {
                accounts.remove(args[0] as IAccount)
                (args[1] as IMultipleAccountPublicClientApplication.RemoveAccountCallback).onRemoved()
            }
            method.name == "hashCode" -> System.identityHashCode(proxy)
            method.name == "equals" -> proxy === args!![0]
            method.name == "toString" -> "LocalMsalClient"
            else -> throw UnsupportedOperationException(method.name)
        }
    } as IMultipleAccountPublicClientApplication
}
