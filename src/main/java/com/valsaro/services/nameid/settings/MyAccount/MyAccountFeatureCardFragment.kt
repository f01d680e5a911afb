/*
 * Shows a feature card with an icon, title and subtitle whose resource ids come from subclasses.
 * Each nested subclass supplies those ids and a newInstance factory that stores the PAH flag in
 * the fragment arguments through attachPahArgument. onCreateView reads that flag back under the
 * same "ARG_IS_PAH" key. Only when the flag is true does it make the card clickable, forwarding
 * each click to a parent fragment that implements FeatureCardClickHandler.
 */
package com.valsaro.services.nameid.settings.MyAccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentMyAccountFeatureCardBinding
import com.valsaro.services.nameid.utility.LogUtil

/**
 * The private constructor limits subclassing to classes nested inside this one, so every concrete
 * card is declared below.
 */
abstract class MyAccountFeatureCardFragment private constructor() : Fragment() {

    private val LOG_TAG = "MyAccountFeatureCardFragment#"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentMyAccountFeatureCardBinding.inflate(inflater).apply {
            icon.setImageResource(getIconRes())
            // The title string doubles as the icon's content description, so accessibility
            // services announce the card by its title.
            icon.contentDescription = getString(getTitleRes())
            title.text = getString(getTitleRes())
            subtitle.text = getString(getSubtitleRes())
            // Only listen for clicks when the user is PAH.
            val isPah = arguments?.getBoolean("ARG_IS_PAH", false) ?: false
            if (isPah) {
                root.setOnClickListener { v: View ->
                    val parent = this@MyAccountFeatureCardFragment.parentFragment
                    if (parent is FeatureCardClickHandler) {
                        parent.onFeatureCardClicked(this@MyAccountFeatureCardFragment)
                    } else {
                        LogUtil.warn(LOG_TAG, "My parent fragment is not a FeatureCardClickHandler!")
                    }
                }
            } else {
                LogUtil.debug(LOG_TAG, "User is non-PAH, no click listener on carousel.")
            }
        }
        return binding.root
    }

    /**
     * Subclasses return resource ids that onCreateView uses, so they must name existing strings
     * and drawables.
     */
    abstract fun getTitleRes() : Int
    abstract fun getSubtitleRes() : Int
    abstract fun getIconRes() : Int

    companion object {
        /**
         * Replaces any existing arguments with a bundle holding only the flag, and returns the
         * same fragment so factories can return it directly.
         */
        fun attachPahArgument(isPah: Boolean, frag: MyAccountFeatureCardFragment) : MyAccountFeatureCardFragment {
            val args = Bundle()
            args.putBoolean("ARG_IS_PAH", isPah)
            frag.arguments = args
            return frag
        }
    }

    class CategoryManagerFeatureCardFragment : MyAccountFeatureCardFragment() {
        override fun getTitleRes() = R.string.account_feature_card_cat_man_title
        override fun getSubtitleRes() = R.string.account_feature_card_cat_man_subtitle
        override fun getIconRes() = R.drawable.ic_card_category_manager
        
        companion object {
            /**
             * Each factory differs only in the concrete class it passes; all share one argument
             * key and one click behaviour.
             */
            fun newInstance(isPah: Boolean) : MyAccountFeatureCardFragment {
                return attachPahArgument(isPah, CategoryManagerFeatureCardFragment())
            }
        }
    }

    class BlockListFeatureCardFragment : MyAccountFeatureCardFragment() {
        override fun getTitleRes() = R.string.account_feature_card_block_list_title
        override fun getSubtitleRes() = R.string.account_feature_card_block_list_subtitle
        override fun getIconRes() = R.drawable.ic_card_block_list
        
        companion object {
            fun newInstance(isPah: Boolean) : MyAccountFeatureCardFragment {
                return attachPahArgument(isPah, BlockListFeatureCardFragment())
            }
        }
    }

    class SendToVoicemailFeatureCardFragment : MyAccountFeatureCardFragment() {
        override fun getTitleRes() = R.string.account_feature_card_voicemail_title
        override fun getSubtitleRes() = R.string.account_feature_card_voicemail_subtitle
        override fun getIconRes() = R.drawable.ic_card_voicemail
        
        companion object {
            fun newInstance(isPah: Boolean) : MyAccountFeatureCardFragment {
                return attachPahArgument(isPah, SendToVoicemailFeatureCardFragment())
            }
        }
    }

    class RNLFeatureCardFragment : MyAccountFeatureCardFragment() {
        override fun getTitleRes() = R.string.account_feature_card_rnl_title
        override fun getSubtitleRes() = R.string.account_feature_card_rnl_subtitle
        override fun getIconRes() = R.drawable.ic_card_rnl
        
        companion object {
            /**
             * For example, RNLFeatureCardFragment.newInstance(false) yields a card that renders
             * normally but ignores taps and only logs a debug line.
             */
            fun newInstance(isPah: Boolean) : MyAccountFeatureCardFragment {
                return attachPahArgument(isPah, RNLFeatureCardFragment())
            }
        }
    }
}
