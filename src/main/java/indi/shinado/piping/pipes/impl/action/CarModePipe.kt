/*
 * An action pipe that, when executed, reports an analytics event and then switches the host screen
 * to landscape; it also supplies its own icon and display name.
 */
package indi.shinado.piping.pipes.impl.action

import android.app.Activity
import android.content.pm.ActivityInfo

import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.SimpleActionPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.berris.analystics.Analystics

import indi.shinado.piping.pipes.R

class CarModePipe(id: Int) : SimpleActionPipe(id) {

    override fun doExecute(rs: Pipe, callback: BasePipe.OutputCallback) {
        // The report runs before the cast, so the event is sent even if the context is not an
        // Activity.
        Analystics.report(context, "landscape", "carmode")
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun resolveDefaultIcon(pipe: Pipe) = R.drawable.ic_car_mode

    override fun getDisplayName() = "car mode"
}
