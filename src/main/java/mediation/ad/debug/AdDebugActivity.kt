package mediation.ad.debug

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import mediation.ad.AdLogger

class AdDebugActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout and ids are looked up by name at runtime; getIdentifier returns 0 when the
        // name is not found.
        val layoutId = resources.getIdentifier(
            "ad_activity_debug",
            "layout",
            packageName
        )
        setContentView(layoutId)

        bindButtons()
    }

    fun bindButtons() {
        findButton("btn_admob")?.setOnClickListener {
            openAdmobInspector()
        }
        findButton("btn_fairbid")?.setOnClickListener {
            openFairBidTestSuite()
        }
        findButton("btn_applovin")?.setOnClickListener {
            openAppLovinDebugger()
        }
    }

    /**
     * Returns null when the lookup fails or throws, so callers skip wiring buttons that are
     * absent.
     */
    fun findButton(idName: String): Button? {
        return try {
            val id = resources.getIdentifier(
                idName,
                "id",
                packageName
            )
            findViewById(id)
        } catch (_: Throwable) {
            null
        }
    }

    /** --------- AdMob Inspector --------- */
    fun openAdmobInspector() {
        val ctx: Context = this
        try {
            // A non-null error means the inspector failed or closed with an error; null means a
            // normal close.
            MobileAds.openAdInspector(ctx) { error: AdInspectorError? ->
                if (error != null) {
                    AdLogger.logErrorDefaultTag("AdDebugActivity AdMob Inspector error: ${error.message}")
                    showToast("AdMob Inspector 关闭: ${error.message}")
                } else {
                    AdLogger.logError("AdDebugActivity AdMob Inspector closed normally")
                }
            }
        } catch (t: Throwable) {
            AdLogger.logErrorDefaultTag("AdDebugActivity openAdmobInspector fail: ${t.message}")
            showToast("AdMob 不可用: ${t.javaClass.simpleName}")
        }
    }

    /** --------- AppLovin Debugger --------- */
    fun openAppLovinDebugger() {
        val ctx: Context = this
        try {
            // Reached by reflection so this screen still runs without the AppLovin SDK.
            // ClassNotFoundException gives the not-integrated toast, any other failure the generic
            // one.
            val cls = Class.forName("com.applovin.sdk.AppLovinSdk")
            // getInstance is static, hence the null receiver; its result is the receiver for
            // showMediationDebugger.
            val instance = cls.getMethod("getInstance", Context::class.java).invoke(null, ctx)
            val showDebugger = cls.getMethod("showMediationDebugger")
            showDebugger.invoke(instance)
            AdLogger.logError("AdDebugActivity AppLovin debugger opened")
        } catch (e: ClassNotFoundException) {
            AdLogger.logErrorDefaultTag("AppLovin SDK missing")
            showToast("AppLovin SDK 未集成")
        } catch (t: Throwable) {
            AdLogger.logErrorDefaultTag("AppLovin debugger fail: ${t.message}")
            showToast("AppLovin 打开失败")
        }
    }

    /** --------- FairBid Test Suite --------- */
    fun openFairBidTestSuite() {
        val act: Activity = this
        try {
            // Same reflective pattern; showTestSuite is static, so invoke takes null as the
            // receiver.
            val cls = Class.forName("com.fyber.FairBid")
            val method = cls.getMethod("showTestSuite", Activity::class.java)
            method.invoke(null, act)
            AdLogger.logError("AdDebugActivity FairBid TestSuite opened")
        } catch (e: ClassNotFoundException) {
            AdLogger.logErrorDefaultTag("FairBid SDK missing")
            showToast("FairBid SDK 未集成")
        } catch (t: Throwable) {
            AdLogger.logErrorDefaultTag("FairBid TestSuite fail: ${t.message}")
            showToast("FairBid 打开失败")
        }
    }

    fun showToast(text: String) {
        // Toast failures are swallowed so a debug message never crashes the screen.
        try {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        } catch (_: Throwable) {
        }
    }
}
