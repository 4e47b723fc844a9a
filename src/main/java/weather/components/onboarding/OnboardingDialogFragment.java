/*
 * Base dialog for the onboarding prompts. Subclasses supply a layout and a preference key, and it
 * wires that layout's cancel and OK buttons to the onCancel and onConfirm hooks. Once shown, it
 * records the key as already asked, so the matching OnboardingPrompt stops recommending it.
 */
package weather.components.onboarding;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

public abstract class OnboardingDialogFragment extends DialogFragment {
    protected abstract int getLayoutId();

    protected abstract String getPreferenceKey();

    protected abstract void onCancel();

    protected abstract void onConfirm();

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Touching outside the dialog would close it without calling either hook, so the choice
        // would never be stored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        // The layout must contain both onboarding_cancel and onboarding_ok, or findViewById
        // returns null here. Each button runs its hook before dismiss, so the choice is saved even
        // when the fragment goes away.
        view.findViewById(R.id.onboarding_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnboardingDialogFragment.this.onCancel();
                OnboardingDialogFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.onboarding_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnboardingDialogFragment.this.onConfirm();
                OnboardingDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Marking the key in onStart means that just showing the dialog counts as having asked.
        // The state moves to AlreadyAsked, and isRecommended is false from then on.
        OnboardingStore.markAlreadyAsked(getContext(), getPreferenceKey());
    }
}
