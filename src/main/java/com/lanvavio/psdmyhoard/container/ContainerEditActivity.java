/*
 * Runs the container edit screen, whose layout holds a ContainerEditFragment. The activity takes
 * that fragment's ContainerVM both to drive the OK button and to close the edit. On OK, a new
 * container that was changed goes back to the caller through the object registry, and every other
 * case commits the view model in place. Cancel returns with no changes.
 */
package com.lanvavio.psdmyhoard.container;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;

public class ContainerEditActivity extends MVVMActivity
{

	@Override
	protected void doViewToVMMapping()
	{
		ContainerEditFragment containerEditFragment = (ContainerEditFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_container_edit);
		
		
		final ContainerVM containerVM = containerEditFragment.getContainerVM();
		View view = findViewById(R.id.activity_container_edit);
		
		ViewModelBinder<ContainerVM> binder = new ViewModelBinder<>(this,view, containerVM);
		
		// OK's enabled state follows the view model's name-not-empty value, so it tracks the name
		// field as the user types.
		binder.bindEnabled(R.id.psdarch_btn_ok,  (ContainerVM vm) -> {return vm.getNameNotEmptyVM();} );
		
	}
	
	
	public void onButtonClick(final View v)
	{

			switch (v.getId())
			{
				case R.id.psdarch_btn_ok:
					ContainerEditFragment containerEditFragment = (ContainerEditFragment) getSupportFragmentManager().findFragmentById(
							R.id.fragment_container_edit);
					ContainerVM containerVM = containerEditFragment.getContainerVM();
					Intent data = new Intent();
					// Edit mode, or a new container left untouched, falls to commit() in the else
					// branch.
					if(! containerEditFragment.isEditMode() && containerVM.isDirty())
					{
						// A new, changed container is passed back by its registry id instead of being committed here
						data.putExtra("tag_container_uuid", ObjectRegistry.getInstance().register(containerVM));
					}
					else
					{
						containerVM.commit();
					}

					// data carries the registry id only in the new-and-changed case; otherwise it
					// is an empty Intent.
					setResult(RESULT_OK, data);
					finish();
					break;

				case R.id.psdarch_btn_cancel:
					setResult(RESULT_CANCELED);
					finish();
					break;
			}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_edit);
	}

}
