/*
 * Shows a profile picture card in which a tap lets the user pick a local image that is then saved
 * and displayed. onCreateView restores a path held in iSettings under KEY_PROFILE. A tap asks the
 * console for storage read permission, starts the picker's intent through mConsole.requestResult
 * and hands the returned data to ImagePicker. The picker's callback stores the first chosen path
 * and shows it. An ApplyExtraConfigEvent carrying the same key also swaps the picture.
 */
package com.ss.arison.plugins.imp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.configs.ApplyExtraConfigEvent
import com.ss.arison.plugins.AbsPlugin
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import org.greenrobot.eventbus.Subscribe

class AgentCardPlugin(context: Context, console: Console, parent: ViewGroup): AbsPlugin(context, console, parent) {

	override fun hasBoundaries() = false

	override fun onCreateView(parent: ViewGroup): View {
		val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_agent_card, parent, false)

		val profile = view.findViewById<ImageView>(R.id.agent_profile)

		// With no settings object or no stored path, the result is empty, so nothing is loaded
		// into the image view.
		val path = iSettings?.getValue(KEY_PROFILE) ?: ""
		if (path.isNotEmpty()) {
			WrapImageLoader.getInstance().displayImage(path, profile)
		}

		profile.setOnClickListener {
			pickProfile()
		}

		return view
	}

	@Subscribe
	fun onExtraApplied(e: ApplyExtraConfigEvent) {
		// Only events whose JSON has the profile key are handled. The lookup goes through
		// contentView, so the view must already have been created.
		if (e.json.has(KEY_PROFILE)) {
			val path = e.json.getString(KEY_PROFILE)
			WrapImageLoader.getInstance().displayImage(path, contentView.findViewById(R.id.agent_profile))
		}
	}

	private fun pickProfile() {
		mConsole.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { passed, _ ->
			if (passed) {
				// The cast requires mContext to be an Activity and throws otherwise.
				val imagePicker = ImagePicker(mContext as Activity)
				imagePicker.setImagePickerCallback(object : ImagePickerCallback {
					override fun onImagesChosen(list: List<ChosenImage>?) {
						// A null or empty result is ignored, and of several images only the first
						// is used.
						if (!list.isNullOrEmpty()) {
							val path = list[0].originalPath
							Logger.d("set profile", path)
							// Persisting the path is what lets onCreateView restore the picture
							// later.
							iSettings?.update(KEY_PROFILE, path)

							WrapImageLoader.getInstance()
								.displayImage(path, contentView.findViewById(R.id.agent_profile))
						}
					}

					// Picker errors leave the current picture and the stored path unchanged.
					override fun onError(message: String) {

					}

				})
				imagePicker.shouldGenerateMetadata(false)
				imagePicker.shouldGenerateThumbnails(false)

				// A cancelled or data-less result skips submit, so onImagesChosen is not reached
				// and nothing changes.
				mConsole.requestResult(imagePicker.pickLocalImageIntent) { code, data ->
					if (code == Activity.RESULT_OK && data != null) {
						imagePicker.submit(data)
					}
				}
			}
		}
	}

	companion object {
		private const val KEY_PROFILE = "agent_profile"
	}
}
