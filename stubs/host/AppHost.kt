// Stand-in for the Android device that hosts the app: runs it in Robolectric as Android would,
// against the stub API server on this machine. Started by the README's start command
// (mvn -q test -Dtest=AppHost); it prints what the launcher screen shows and asserts nothing.
package stubhost

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppHost {
    companion object {
        /** The stub API server, started once per class loader; the app's server setting points at it. */
        val server: StubServer by lazy {
            StubServer().start().also { System.setProperty("api.base_url", it.baseUrl) }
        }

        /** Starts the manifest's launcher activity the way the launcher does. */
        fun launch(): Activity {
            server
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /** The visible texts of the activity and of every dialog it shows. */
        fun screenTexts(activity: Activity): List<String> {
            val roots = mutableListOf(activity.window.decorView)
            (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { fragment ->
                (fragment as? DialogFragment)?.dialog?.window?.let { roots.add(it.decorView) }
            }
            val texts = mutableListOf<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            roots.forEach { walk(it) }
            return texts
        }
    }

    @Test
    fun start() {
        val activity = launch()
        println("== ${RuntimeEnvironment.getApplication().javaClass.name} started; launcher: ${activity.javaClass.name}")
        screenTexts(activity).forEach { println(it) }
    }
}
