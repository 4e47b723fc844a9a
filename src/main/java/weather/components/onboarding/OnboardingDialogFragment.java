package weather.components.onboarding;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.a.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

/**
 * Subclasses supply the layout and key; both buttons call their handler, then close the dialog.
 */
public abstract class OnboardingDialogFragment extends g {
    protected abstract int getLayoutId();

    protected abstract String getPreferenceKey();

    protected abstract void onCancel();

    protected abstract void onConfirm();

    @Override
    public final Dialog c(Bundle bundle) {
        Dialog dialog = super.c(bundle);
        // Outside taps must not close it, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        inflate.findViewById(R.id.onboarding_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnboardingDialogFragment.this.onCancel();
                // The handler runs before the dialog is closed.
                OnboardingDialogFragment.this.a(false);
            }
        });
        inflate.findViewById(R.id.onboarding_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnboardingDialogFragment.this.onConfirm();
                OnboardingDialogFragment.this.a(false);
            }
        });
        return inflate;
    }

    @Override
    public final void d() {
        super.d();
        // Whichever way the dialog ends, its key becomes AlreadyAsked, so the prompt is not
        // recommended again.
        OnboardingStore.markAlreadyAsked(h(), getPreferenceKey());
    }
}
