/*
 * Shows the progress of the persistence layer's startup in a dialog. onCreateDialog inflates the
 * layout and creates the nested StatusViewModel, onResume binds its values to the views, and
 * updateStatus feeds each StatusInfo to the view model, which maps status codes to strings and
 * flags. The OK button dismisses the dialog and is visible only while the error flag is set.
 * updateStatus does nothing until onCreateDialog has created the view model.
 */
package com.lanvavio.psdmyhoard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.arch.db.StatusInfo;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.DependentValueVM;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

public class StatusDialogFragment extends DialogFragment
{
    /**
     * Kept so onResume binds the same inflated view the dialog shows.
     */
    private View dialogView;
    private StatusViewModel statusViewModel;
    private ViewModelBinder<StatusViewModel> binder;

    /**
     * Inner rather than static because its constructor reads the enclosing fragment's activity, so
     * it can only be built while the fragment is attached.
     */
    public class StatusViewModel extends ComplexViewModel
    {
        SimpleValueVM<String> statusText;
        SimpleValueVM<String> statusMessage;
        SimpleValueVM<String> errorMessage;
        SimpleValueVM<Boolean> hasError;
        DependentValueVM<Boolean> okEnabled;
        /**
         * Becomes true only when the OPERATIONAL status arrives and is never reset in this class.
         */
        SimpleValueVM<Boolean> operational = new SimpleValueVM<>(false);

        public StatusViewModel()
        {
            super(MVVM.getInstance());

            // Initialize context.
            getMVVM().setContext(StatusDialogFragment.this.getActivity().getApplicationContext());

            statusText = new SimpleValueVM<>("");
            registerChildVM(statusText);

            statusMessage = new SimpleValueVM<>("");
            registerChildVM(statusMessage);

            errorMessage = new SimpleValueVM<>("");
            registerChildVM(errorMessage);

            hasError = new SimpleValueVM<>(false);
            registerChildVM(hasError);

            // okEnabled depends on hasError and is recomputed as its inverse, so it starts true
            // and turns false once an error is reported.
            okEnabled = new DependentValueVM<>(true, hasError);
            okEnabled.setTransformation(null, vm ->
            {
                return !getHasError().get();
            });
            registerChildVM(okEnabled);
        }

        public SimpleValueVM<String> getStatusText()
        {
            return statusText;
        }

        /**
         * Most states replace only the status line; INFO updates the secondary message and leaves
         * the status line; ERROR also sets the error flag and message. States without a case leave
         * every value unchanged.
         */
        public void onStatusChanged(StatusInfo status)
        {
            switch (status.getStatus())
            {
                case UNINITIALIZED:
                {
                    statusText.set(getResources().getString(R.string.txt_status_uninitialized));
                    break;
                }

                case INITIALIZINGPM:
                {
                    statusText.set(getResources().getString(R.string.txt_status_initializing));
                    break;
                }

                case INITIALIZEDPM:
                {
                    statusText.set(getResources().getString(R.string.txt_status_init_finished));
                    break;
                }

                case CREATINGDB:
                {
                    statusText.set(getResources().getString(R.string.txt_status_creating_db));
                    break;
                }

                case CREATEDDB:
                {
                    statusText.set(getResources().getString(R.string.txt_status_creating_db_finished));
                    break;
                }

                case UPGRADINGDB:
                {
                    statusText.set(getResources().getString(R.string.txt_status_upgrading_db));
                    break;
                }

                case OPERATIONAL:
                {
                    statusText.set(getResources().getString(R.string.txt_status_operational));
                    operational.set(true);
                    break;
                }

                case INFO:
                {
                    // The info value is formatted into the converted-objects string.
                    statusMessage.set(String.format(getResources().getString(R.string.txt_status_converted_x_objects), status.getInfo()));
                    break;
                }

                case ERROR:
                {
                    statusText.set(getResources().getString(R.string.txt_status_error));
                    hasError.set(true);
                    // The exception's toString gives its class name followed by its message.
                    errorMessage.set(status.getException().toString());
                    break;
                }
            }
        }

        public SimpleValueVM<String> getStatusMessage()
        {
            return statusMessage;
        }

        public SimpleValueVM<String> getErrorMessage()
        {
            return errorMessage;
        }

        public SimpleValueVM<Boolean> getHasError()
        {
            return hasError;
        }

        public SimpleValueVM<Boolean> getOkEnabled()
        {
            return okEnabled;
        }
        public SimpleValueVM<Boolean> getOperational() { return operational; }
    }

    static StatusDialogFragment newInstance() {
        return new StatusDialogFragment();
    }

    public void updateStatus(StatusInfo status)
    {
        // Updates arriving before onCreateDialog has run are dropped, not queued.
        if (statusViewModel != null)
        {
            statusViewModel.onStatusChanged(status);
        }
    }

    StatusViewModel getStatusViewModel()
    {
        return statusViewModel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflate view.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_status, null);

        // Create view model.
        statusViewModel = new StatusViewModel();

        // Bind OK button
        TextView textView = dialogView.findViewById(R.id.btn_dialog_status_ok);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Create dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_status_dialog)
                .setView(dialogView)
                .create();

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onResume()
    {
        // Binding runs in onResume, after onCreateDialog has created dialogView and
        // statusViewModel; a new binder is made on every resume.
        super.onResume();

        // Bind view model
        binder = new ViewModelBinder<>((MVVMActivity)getActivity(), dialogView, statusViewModel);

        binder.bindView(String.class, R.id.txt_status, vm ->
        {
            return vm.getStatusText();
        });

        binder.bindView(String.class, R.id.txt_status_message, vm ->
        {
            return vm.getStatusMessage();
        });

        binder.bindView(String.class, R.id.txt_error_message, vm ->
        {
            return vm.getErrorMessage();
        });

        // The error text and, below, the OK button are visible only while hasError is true, so a
        // startup without errors shows no OK button.
        binder.bindVisibility(R.id.txt_error_message, vm ->
        {
            return vm.getHasError();
        });

        binder.bindVisibility(R.id.btn_dialog_status_ok, vm ->
        {
            return vm.getHasError();
        });

        // The status message stays visible while okEnabled is true, so it hides once an error is
        // reported.
        binder.bindVisibility(R.id.txt_status_message, vm ->
        {
            return vm.getOkEnabled();
        });
    }
}
