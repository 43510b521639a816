/*
 * Supplies the container being edited and binds its name and description to the two text fields.
 * On a first creation, onCreateView reads the container id extra from the launching activity's
 * intent. If the id is present, the view model is looked up in the object registry and editMode is
 * set; otherwise a fresh Container is wrapped in a new view model. After a restart the view model
 * comes back through the fragment's saved instance state, and editMode comes back through the
 * bundle written in onSaveInstanceState.
 */
package com.lanvavio.psdmyhoard.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;

public class ContainerEditFragment extends MVVMFragment
{
	/**
	 * True only when the view model came from the registry; the activity reads it to choose
	 * between committing and handing back.
	 */
	private boolean editMode = false;
	private ContainerVM containerVM;
	
	private View rootView;
	
	private ViewModelBinder<ContainerVM> binder;

	public ContainerVM getContainerVM()
	{
		return containerVM;
	}

	public boolean isEditMode()
	{
		return editMode;
	}


	@Override
	protected void doViewToVMMapping()
	{

		// Relies on rootView and containerVM having been set in onCreateView.
		binder = new ViewModelBinder<ContainerVM>(getMVVMActivity(), rootView, containerVM);

		binder.bindView(String.class, R.id.editTextName, (ContainerVM vm) -> {
			return vm.getNameVM();
		});

		binder.bindView(String.class, R.id.editTextDescription, (ContainerVM vm) -> {
			return vm.getDescriptionVM();
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState != null)
		{
			// The key must match the one written in onSaveInstanceState.
			editMode = savedInstanceState.getBoolean("editNodeKey", false);
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragment_container_edit, container,false);
		final MVVM psdMVvm = getDefaultPM().getMVVM();
	
		// A view model already held by this fragment instance is reused as is.
		if(containerVM == null)
		{
			if (savedInstanceState == null)
			{
				// The launching intent must carry an extras bundle, even when it has no container
				// id.
				String containerUUID = (String) getActivity().getIntent().getExtras().get("tag_container_uuid");
				if(containerUUID != null)
				{
					editMode = true;
					containerVM = (ContainerVM) ObjectRegistry.getInstance().lookup(containerUUID);
				}
				else
				{
					editMode = false;
					containerVM = (ContainerVM) psdMVvm.createVM(new Container());
				}

				// Registering the view model lets the restore branch below fetch it again with
				// getViewModel(Container.class).
				rememberInstanceState(containerVM);
			}
			else
			{
				containerVM = (ContainerVM) getViewModel(Container.class);
			}
		}
		

		
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("editNodeKey", isEditMode());
	}
	
	
}
