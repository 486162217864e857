package com.ralrazo.aurora.database.outlook.login

import com.microsoft.graph.authentication.IAuthenticationProvider
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import java.net.URL
import java.util.concurrent.CompletableFuture

/**
 * Gives Microsoft Graph requests the signed-in account's access token, taken silently from MSAL
 * (refreshed by MSAL when it has expired). Requests run off the main thread, where MSAL's
 * blocking call is allowed.
 */
class AuthenticationProvider(
    private val clientApp: IMultipleAccountPublicClientApplication,
    private val account: IAccount,
    private val scopes: Array<String>,
) : IAuthenticationProvider {

    override fun getAuthorizationTokenAsync(requestUrl: URL): CompletableFuture<String> {
        val future = CompletableFuture<String>()
        try {
            val result = clientApp.acquireTokenSilent(scopes, account, account.authority)
            future.complete(result.accessToken)
        } catch (e: Exception) {
            future.completeExceptionally(e)
        }
        return future
    }
}
