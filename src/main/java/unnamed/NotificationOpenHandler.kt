/*
 * Handles taps on OneSignal notifications: for the open_link action the notification's launch URL
 * is opened through a view intent, and every other action, the reward one included, does nothing.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.onesignal.OneSignal
import com.onesignal.OSNotificationOpenResult

class NotificationOpenHandler(private val context: Context) : OneSignal.NotificationOpenedHandler {

    private val openLinkAction = "open_link"
    private val rewardAction = "receive_reward_coin"

    override fun notificationOpened(result: OSNotificationOpenResult) {
        val actionId = result.action.actionID
        if (openLinkAction == actionId) {
            val launchUrl = result.notification.payload.launchURL
            openLink(launchUrl)
        } else if (rewardAction == actionId) {
            // nothing is done for reward notifications
        }
    }

    private fun openLink(link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        // NEW_TASK is required because the activity is started from a plain Context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }
}
