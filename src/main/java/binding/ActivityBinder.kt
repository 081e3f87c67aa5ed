package binding

import android.app.Activity
import com.dcsapp.tvt.R

/** Sets the activity's layout: the navigation host. */
class ActivityBinder {
    fun bind(activity: Activity) = activity.setContentView(R.layout.activity_tv)
}
