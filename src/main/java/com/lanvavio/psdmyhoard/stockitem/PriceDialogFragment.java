/*
 * Asks for a price in a dialog with a text field and reports it to the host activity, which must
 * implement PriceChosenListener. The starting price comes from the "arg_price" argument.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lanvavio.psdmyhoard.R;

public class PriceDialogFragment extends DialogFragment {


	public interface PriceChosenListener{
		public void onPriceChosen(double price);
	}
	

	/**
	 * Starts from the argument; it stays unchanged when OK is pressed with an empty field.
	 */
	private double price;
	
	private View dialogView;

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder;
		
		LayoutInflater inflater;
		
		inflater = getActivity().getLayoutInflater();
		// Inflated with no parent, because the builder attaches it to the dialog.
		dialogView = inflater.inflate(R.layout.dialog_choose_price, null);
		
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		
		alertDialogBuilder.setTitle(R.string.set_the_price).setView(dialogView)
		.setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						String priceText;

						priceText = ((EditText)dialogView.findViewById(R.id.edit_dialog_price)).getText().toString();
						// An empty field keeps the previous price. Non-numeric text, such as a lone
						// point, is rejected: no price is reported.
						try {
							if (!priceText.isEmpty())
								price = Double.parseDouble(priceText);
						} catch (NumberFormatException e) {
							return;
						}

						((PriceChosenListener)getActivity()).onPriceChosen(price);
					} 
				})
			.setNegativeButton(android.R.string.cancel, null);    

		return alertDialogBuilder.create();
	}
	
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		
		// args must not be null; a missing key gives 0.
		price = args.getDouble("arg_price",0);
	}
	
	
	
}
