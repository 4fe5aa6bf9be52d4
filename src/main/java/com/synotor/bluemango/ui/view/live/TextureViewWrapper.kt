package com.synotor.bluemango.ui.view.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import androidx.constraintlayout.widget.ConstraintLayout
import com.synotor.bluemango.databinding.ViewTextureViewWrapperBinding

/**
 * A video tile: holds the TextureView the engine draws a stream or the local preview into, with
 * the cover view of view_texture_view_wrapper over it.
 */
class TextureViewWrapper @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding = ViewTextureViewWrapperBinding.inflate(LayoutInflater.from(context), this, true)

    val textureView: TextureView
        get() = binding.textureView

    init {
        binding.root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
