/*
 * Binding an activity sets its content view to the activity_tv layout.
 */
package binding

import android.app.Activity
import com.dcsapp.tvt.R

class ActivityBinder {
    fun bind(activity: Activity) = activity.setContentView(R.layout.activity_tv)
}
