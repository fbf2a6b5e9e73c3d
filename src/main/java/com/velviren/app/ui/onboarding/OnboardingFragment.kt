/*
 * Builds one page of the five-page onboarding pager, chosen by a position from 0 to 4. newInstance
 * stores the position and the optional referral info in the arguments bundle, and onCreate reads
 * them back into fields. onCreateView then inflates the layout for that position, and
 * onViewCreated fills that layout's texts and images. Only page 0 uses the referral info, to greet
 * the invited user by name.
 */
package com.velviren.app.ui.onboarding

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velviren.app.R
import com.velviren.app.base.BaseFragment
import com.velviren.app.network.reqres.ReferralInfo
import kotlinx.android.synthetic.main.fragment_onboarding_0.*
import kotlinx.android.synthetic.main.fragment_onboarding_1.*
import kotlinx.android.synthetic.main.fragment_onboarding_2.*
import kotlinx.android.synthetic.main.fragment_onboarding_3.*
import kotlinx.android.synthetic.main.fragment_onboarding_4.*

class OnboardingFragment : BaseFragment() {

    companion object {
        private const val POSITION_KEY = "position"
        private const val REFERRAL_KEY = "referralIno"

        /**
         * Values go into the arguments bundle rather than only into fields, so they survive when
         * the system recreates the fragment.
         */
        fun newInstance(position: Int, referralInfo: ReferralInfo?): OnboardingFragment = OnboardingFragment().apply {
            arguments = Bundle().also {
                it.putInt(POSITION_KEY, position)
                it.putParcelable(REFERRAL_KEY, referralInfo)
            }
        }
    }

    private var position = 0
    private var referralInfo: ReferralInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires the fragment to have been built through newInstance; a fragment without
        // arguments throws here.
        arguments!!.also {
            position = it.getInt(POSITION_KEY)
            // Stays null when no referral was passed, which page 0 treats as the plain welcome.
            referralInfo = it.getParcelable(REFERRAL_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Any position outside 0 to 4 throws, so the adapter's page count must stay at five.
        val layout = when (position) {
            0 -> R.layout.fragment_onboarding_0
            1 -> R.layout.fragment_onboarding_1
            2 -> R.layout.fragment_onboarding_2
            3 -> R.layout.fragment_onboarding_3
            4 -> R.layout.fragment_onboarding_4
            else -> throw IllegalArgumentException()
        }

        return inflater.inflate(layout, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Local helper that loads a drawable resource into an image view through Glide, scoped to
        // this method.
        fun ImageView.loadResource(@DrawableRes id: Int) =
            Glide.with(context).load(id).into(this)

        // Each branch touches only the views of the layout inflated for the same position. Views
        // from another page's layout are not in this fragment's view, so mixing them up fails at
        // runtime.
        when (position) {
            0 -> {
                onboardingElephantWelcome.loadResource(R.drawable.elephant_welcome)
                // With referral info, the greeting is built from its firstname and hostname over
                // several lines. Without it, the plain welcome string resource is shown.
                onboardingWelcomeText.text = referralInfo?.run {
                    """$firstname,
Welcome to VelviRen!
$hostname invited you because -
VelviRen makes people happy :)"""
                } ?: getText(R.string.welcome)
            }
            1 -> {
                onboardingTurnPeople.text = getText(R.string.turnPeople)
                onboardingElephantAlarm.loadResource(R.drawable.elephant_alarm)
                onboardingCardVelviRen.loadResource(R.drawable.card_velviren_2)
                onboardingCardContact.loadResource(R.drawable.card_contact)
            }
            2 -> {
                onboardingCreateYourEverMinders.text = getText(R.string.createYourEverMinders)
                onboardingContactAddCircle.loadResource(R.drawable.contact_add_circle)
                onboardingVelviRenAddCircle.loadResource(R.drawable.velviren_add_circle)
            }
            3 -> {
                onboardingCreateGroups.text = getText(R.string.createGroups)
                onboardingGroupAdd.loadResource(R.drawable.group_add)
                onboardingOnceEverMindersGroups.text = getText(R.string.onceEverMindersGroups)
                onboardingAvatarGroup.loadResource(R.drawable.avatar_group)
            }
            4 -> {
                onboardingSendWishes.text = getText(R.string.sendWishes)
                onboardingElephantSelfieMessage.loadResource(R.drawable.elephant_selfie_message)
            }
        }
    }
}
