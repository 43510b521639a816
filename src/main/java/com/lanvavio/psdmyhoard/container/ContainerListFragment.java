/*
 * Lists the sub-containers of one current container and drives the actions on them. A tap hands
 * the row's view model to the activity's ContainerOpenListener. A long press opens an action mode
 * with edit, delete and move. Edit starts ContainerEditActivity with the row's registry id. Delete
 * removes the rows, drops them from the path fragment's forward history and commits. Move builds
 * an ItemMoverVM, hosts an ItemMoverFragment and feeds the mover to an extra row adapter that
 * marks the moved rows. setContainer switches the listed container, refuses one that the current
 * mover holds, and keeps the choice in instance state.
 */
package com.lanvavio.psdmyhoard.container;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.arch.db.Persistable;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.VMLinkResolver;
import com.lanvavio.arch.mvvm.android.ModelViewAdapter;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.Projection;
import com.lanvavio.arch.tools.fragments.ItemMoverFragment;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;

import java.util.ArrayList;
import java.util.List;

public class ContainerListFragment extends AbstractGenericListFragment<Container, ContainerVM> implements 
View.OnCreateContextMenuListener, ContainerProvider
{

	/**
	 * Extra row adapter that shows the move icon on rows while a move runs; it is created in
	 * configureAdapter and given the mover when a move starts.
	 */
	private	ModelViewAdapter<Container,ItemMoverVM> moverAdapter;
	
	/**
	 * Implemented by the hosting activity; item clicks cast getActivity() to it.
	 */
	public interface ContainerOpenListener
	{
		void openContainer(ContainerVM container);
	}

	/**
	 * The container whose sub-containers are listed; it is saved and restored through the
	 * instance-state registry.
	 */
	private ContainerVM container;

	/**
	 * Null until the first move action; after that, setContainer refuses containers this mover
	 * holds.
	 */
	private ItemMoverVM itemMover;

	@Override
	public ContainerVM getContainerVM()
	{
		return container;
	}
	
	/**
	 * The new container takes the current container's path, is appended to the listed items, and
	 * then the current container is committed, so a container must already be set.
	 */
	public void addContainer(ContainerVM container)
	{
		container.setPath(this.container.getPath());
		getItems().add(container);
		this.container.commit();
	}
	
	/**
	 * A container that is being moved is refused: the shown container stays and a toast says why.
	 */
	public boolean setContainer(ContainerVM container)
	{
		
		// The old container leaves instance state before the new one is remembered, so only one is
		// kept.
		if(this.container != null)
		{
			forgetInstanceState(this.container);
		}
		
		// When the candidate is among the moved items, this.container keeps its previous value and
		// is remembered again below.
		if(itemMover == null || !itemMover.hasItem(container.getModel())) this.container=container;
		
		if(this.container != null)
		{
			rememberInstanceState(this.container);
		}
		
		// Example: while containers A and B are being moved, opening A gives isMovable false, so
		// the list keeps its old contents and false tells the caller the switch was refused.
		boolean isMovable = itemMover != null ? !itemMover.hasItem(container.getModel()) : true;
		
		if(isMovable)
		{
			if(container != null)
			{
				ListViewModel<Container> containers = container.getSubContainerVMs();
				
				if(getAdapter() != null)
				{
					// Items are loaded only once the adapter exists; configureAdapter loads them
					// later for a container set earlier.
					updateItems(containers);		
				}
			}
		}
		else
		{
			Toast.makeText(getActivity(), R.string.error_cannot_move, Toast.LENGTH_LONG).show();
		}
		
		return isMovable;
	}

	
	/**
	 * The path fragment is faded out while the action mode is open and faded back in when the mode
	 * ends.
	 */
	private ActionMode.Callback actionCallback = new ActionMode.Callback()
	{
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// False reports an unchanged menu; item enabling is done in the long-click listener
			// instead.
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
			if(fragment != null)
			{
				fragment.getView().animate().alpha(1.0f);
			}
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.containerlist_context, menu);
			
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
			if(fragment != null)
			{
				fragment.getView().animate().alpha(0.0f);
			}
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.menu_edit_container:
					
					Intent intent = new Intent(getActivity(), ContainerEditActivity.class);
					SparseBooleanArray selectedInstances = getAdapter().getSelectedPositions();

					// Edit is enabled only with exactly one selection, so the first selected key
					// is the row to edit.
					ContainerVM cvm = getItems().getViewModel(selectedInstances.keyAt(0));
					// The view model travels to the edit screen by registry id, together with this
					// fragment's presentation model id; the result comes back to the activity
					// under request code 19.
					String uuid = ObjectRegistry.getInstance().register(cvm);
					
					intent.putExtra("mvvm_pm", getPMUUID());
					intent.putExtra("tag_container_uuid", uuid);
					
					getActivity().startActivityForResult(intent, 19);
					
					mode.finish();
					return true;
					
				case R.id.menu_del_container:
					SparseBooleanArray instancesToDelete = getAdapter().getSelectedPositions();

					ContainerPathFragment cpf = (ContainerPathFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
					// Each deleted row is then dropped from the path fragment's inactive path, so
					// forward navigation cannot reopen it.
					cpf.refresh();	
					for(int i = 0; i < instancesToDelete.size(); i++)
					{
						int k = instancesToDelete.keyAt(i);
						// Deselected positions can remain with a false value, so only true entries
						// are acted on.
						if(instancesToDelete.valueAt(i))
						{
							cpf.removeInactive((Container) getItems().get(k));
							getItems().remove(k);
						}
					}

					// A single commit after the loop persists all removals together.
					getItems().commit();
					
					mode.finish();
					return true;
					
				case R.id.menu_move_container:
					SparseBooleanArray instancesToMove = getAdapter().getSelectedPositions();

					// Tells the mover where a container view model keeps its movable children: its
					// sub-container list.
					final VMLinkResolver<Container> linkResolver = new VMLinkResolver<Container>()
					{
						
						@Override
						public ListViewModel<Container> getVM(IViewModel<?> owningVM)
						{
							return ((ContainerVM) owningVM).getSubContainerVMs();
						}
					};

					// The mover's source is the listed container, i.e. the parent of the selected
					// rows.
					itemMover = new ItemMoverVM(getDefaultPM(),getItems().getParentViewModel(),linkResolver);
					itemMover.setCheckMoveCommand(new ItemMoverVM.CheckMoveCommand()
					{
						
						@Override
						public IViewModel<?> checkMove(IViewModel<?> candidate)
						{
							// A target must be a container view model other than the source, and
							// it must already hold sub-containers or be empty. Example: an empty
							// container is returned as the target, while one with stock but no
							// sub-containers gives null.
							if(candidate != null
									&& candidate instanceof ContainerVM)		// Is it a container?
							{
								if(getMover().getSource() == null			// Not moving yet
										|| ! getMover().getSource().equals(candidate)) // AND not hovering an item, which is being moved
								{
									ContainerVM containerVM = (ContainerVM) candidate;
									if(containerVM.hasSubContainers() || containerVM.isEmpty())
									{						
										return candidate;	// It holds sub-containers or is empty, so it can take containers.
									}
								}
							}
							return null;
						}

						@Override
						public IViewModel<?> moveCommit(IViewModel<?> candidate)
						{
							// The accepted target is returned unchanged.
							return candidate;
						}
					});

					// Each pair keeps the row position together with its persistable item.
					List<Pair<Integer,Persistable>> pairs = new ArrayList<Pair<Integer,Persistable>>();
					for(int i = 0; i < instancesToMove.size(); i++)
					{
						int k = instancesToMove.keyAt(i);
						if(instancesToMove.valueAt(i))
						{		
							Persistable itemToMove = getItems().getPersistable(k);
							pairs.add(new Pair<Integer, Persistable>(k, itemToMove));
						}
					}					

					moverAdapter.setViewModel(itemMover);
					itemMover.addItems(pairs);
					// The list's status text shows the mover's item count.
					getAdapter().setStatusText(itemMover.getNumberOfItemsText());


					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					ItemMoverFragment moverFragment = (ItemMoverFragment) fragmentManager.findFragmentByTag("psdarch_mover_fragment");
					// The mover fragment is added under a fixed tag only when absent, so repeated
					// moves reuse one instance; its presence also disables the move menu item.
					if(moverFragment == null)
					{
						moverFragment = new ItemMoverFragment();
						fragmentManager.beginTransaction().add(R.id.psdarch_action_fragment, moverFragment, "psdarch_mover_fragment").commit();
					}
					moverFragment.setItemMover(itemMover);
					
					mode.finish();
					return true;
			}
			return false;
		}
	};

	@Override
	public void configureAdapter(ViewModelListAdapter<Container, ContainerVM> adapter, Bundle savedInstanceState)
	{		
		// Rows show the name and description properties.
		Projection[] arrayOfProjections = {new Projection("name"), new Projection("description")};
		
		adapter.setProjections(arrayOfProjections);
		
		adapter.setOnItemClickListener(	(view, position) ->
		{
			ContainerVM container = getItems().getViewModel(position);
			
			// Clicks that arrive after the fragment is detached are ignored.
			if(getActivity() != null)
			{
				((ContainerOpenListener) getActivity()).openContainer(container);
			}
			
		});

		adapter.setOnItemLongClickListener( (android.view.View v, int position) ->
		{
			ActionMode mode = adapter.getActionMode();
			if(mode  != null)
			{
				// Edit needs exactly one selected row, and move is disabled while a mover fragment
				// is attached.
				mode.getMenu().findItem(R.id.menu_edit_container).setEnabled(adapter.getSelectedItemCount() == 1);
				boolean moverActive = getActivity().getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment") != null;
				mode.getMenu().findItem(R.id.menu_move_container).setEnabled(moverActive == false);
			}
			
			return true;
		});

		adapter.setActionModeCallback(actionCallback);


		moverAdapter = new ModelViewAdapter<Container, ItemMoverVM>(R.id.container_row, new ModelViewAdapter.ItemBinder<Container, ItemMoverVM>()
		{
			@Override
			public void bind(int position, Container pod,
					ItemMoverVM mover, View v, ViewGroup parent)
			{
				if(mover != null)
				{

					ImageView img = (ImageView) v.findViewById(R.id.container_action_item);

					Persistable item = (Persistable) mover.getItems().get(position);

					if(item == null)
					{
						img.setVisibility(View.GONE);
					}
					else
					{
						// A row with a mover item shows the animated move icon only while the
						// mover's source is the container listed here; elsewhere the icon is
						// hidden.
						if(mover.getSource().equals(getItems().getParentViewModel()))
						{
							Animator a = AnimatorInflater.loadAnimator(getActivity(), R.animator.fab_animate_icon_in);
							
							img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_move_dark_disabled));
							a.setTarget(img);
							a.start();
							img.setVisibility(View.VISIBLE);
						}
						else
						{
							img.setVisibility(View.GONE);
						}
					}
				}		
			}});
		adapter.addRowAdapter(moverAdapter);

		// After a restart the container comes back from instance state through setContainer; on a
		// first start, a container set before the adapter existed is loaded now.
		if(savedInstanceState != null)
		{
			ContainerVM rootNodeVM = (ContainerVM) getViewModel(Container.class);
			if(rootNodeVM != null)
			{
				setContainer(rootNodeVM);
			}
		}
		else
		{
			if(getAdapter() != null && container != null)
			{
				updateItems(container.getSubContainerVMs());
			}	
		}
	}

	@Override
	public String getInstanceStateTag()
	{
		return "Container_List_Fragment";
	}


	@Override
	public ViewModelListAdapter.ViewHolderFactory<Container> getVhFactory()
	{
		return new ViewModelListAdapter.ViewHolderFactory<Container>() {

			@Override
			public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent)
			{
				return new ContainerViewHolder(parent,R.layout.container_list_item);
			}
			
		};
	}
	
	/**
	 * Holds a row's name and subtitle views, looked up once when the holder is created.
	 */
	protected class ContainerViewHolder extends ViewModelListAdapter.ViewHolder<Container>
	{
		public TextView nameView;

		public TextView subtitleView;
		
		public ContainerViewHolder(ViewGroup parent, int layoutResourceID)
		{
			super(parent,layoutResourceID);
			
			View view = getView();
			subtitleView = (TextView)view.findViewById(R.id.container_list_txt_subitem);
			nameView = (TextView)view.findViewById(R.id.container_list_txt_name);
		}

		@Override
		public void bind(ViewModelListAdapter adapter, Container container) {
			super.bind(adapter, container);

			if(container != null )
			{
				// The subtitle takes one of three forms: the empty text, the sub-container count
				// followed by its label, or the stock definition count followed by the pieces
				// label.
				if(container.isEmpty())
				{
					subtitleView.setText(getResources().getString(R.string.empty_container));
				}
				else if(container.hasSubContainers())
				{
					subtitleView.setText(String.format("%d %s",container.getSubContainers().size(),getResources().getString(R.string.child_containers)));
				}
				else
				{
					subtitleView.setText(String.format("%d %s",container.getStockDefinitions().size(),getResources().getString(R.string.pcs)));
				}
				nameView.setText(container.getName());
			}
			
		}
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		RecyclerView list = getListView();
		RecyclerView.LayoutManager l = list.getLayoutManager();
		
		// Grid columns follow the screen width in dp; for example 800 / 212 gives 3 columns. A
		// plain list gets dividers instead.
		if(l instanceof GridLayoutManager)
		{
			int screenWidth = getActivity().getResources().getConfiguration().screenWidthDp;
			
			int columnSize = 212;
			
			int targetColumns = screenWidth / columnSize;
			
			((GridLayoutManager)l).setSpanCount(targetColumns);
		}
		else
		{
			list.addItemDecoration( new SimpleDivider(getActivity(), R.drawable.psdarch_simple_divider,R.dimen.keyline2));
		}	
		
		return v;
	}

	/**
	 * Parent changes are routed through setContainer, so the move check applies to them as well.
	 */
	@Override
	public void updateParent(com.lanvavio.arch.mvvm.vm.ComplexViewModel<?> parent)
	{
		setContainer((ContainerVM) parent);
	}
	
	
}
