/*
 * Decides where selected items may be moved between containers and stock definitions, and carries
 * out the move. The constructor installs a link resolver that gives the item list of a
 * ContainerVM, or the stock items of any other view model. It then installs a check command.
 * checkMove maps a candidate destination to the view model that should actually receive the items,
 * or to null when the move is refused. moveCommit reruns that check and either stores a freshly
 * built definition in the target container, or, when a definition is dropped on another
 * definition, makes that definition the source and selects its stock items instead.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import android.util.Pair;
import android.util.SparseArray;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.QueryListViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.VMLinkResolver;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.db.SameTypeAndWeightStockDefinitionQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContainerItemMoverVM extends ItemMoverVM<Container, Container> {

	public ContainerItemMoverVM(PersistenceManager pm, final ComplexViewModel<Container> source) {
		// The resolver picks which child list holds the movable entries: a container's stock
		// definitions, otherwise the stock items of the definition view model.
		this(pm, source, new VMLinkResolver<Object>() {

			@Override
			public ListViewModel getVM(com.lanvavio.arch.mvvm.vm.IViewModel<?> model) {
				if (model instanceof ContainerVM) {
					return ((ContainerVM) model).getItemVMs();
				} else {
					return ((StockDefinitionVM) model).getStockItems();
				}

			}
		});

		setCheckMoveCommand(new CheckMoveCommand() {

			@SuppressWarnings("unchecked")
			@Override
			public ComplexViewModel checkMove(ComplexViewModel destinationModelVM) {
				ComplexViewModel sourceModel = getMover().getSource();
				ComplexViewModel retVal = null;

				if (destinationModelVM != null) {
					if (destinationModelVM instanceof ContainerVM) {
						if (!(sourceModel instanceof ContainerVM)) {
							// A definition may only go into a container that has no sub
							// containers. It is then matched against the definitions the query
							// builder finds in that container for the source definition.
							if (sourceModel instanceof StockDefinitionVM && !((ContainerVM) destinationModelVM).hasSubContainers()) {
								StockDefinitionVM sourceDefVM = (StockDefinitionVM) sourceModel;

								SameTypeAndWeightStockDefinitionQueryBuilder q = new SameTypeAndWeightStockDefinitionQueryBuilder();
								com.lanvavio.arch.db.query.Query baseQuery = q.createQuery(getPm(), ((ContainerVM) destinationModelVM).getModel(), sourceDefVM.getModel());
								QueryListViewModel<StockDefinition, StockDefinitionVM> matchingDefs = new QueryListViewModel<StockDefinition, StockDefinitionVM>(getPm(), baseQuery,
										StockDefinition.class, StockDefinitionVM.class);

								if (matchingDefs.size() == 0) {
									// no matching definition in the destination yet: prepare a new, not yet persisted one
									StockDefinition newDef = new StockDefinition(0L,
											sourceDefVM.getUnitOfAccountVM().getModel(),
											sourceDefVM.getTypeVM().getModel());
									retVal = getMVVM().createVM(newDef);
								} else if (!matchingDefs.get(0).getDbId()
										.equals(sourceDefVM.getModel().getDbId())) {
									// When the first match is the source definition itself, retVal
									// stays null, so dropping a definition into the container that
									// already holds it is refused.
									retVal = matchingDefs.getViewModel(0);
								}
							}
						} else {
							// A container-to-container move is refused when the destination equals
							// the source, which by ContainerVM.equals also covers two view models
							// of the same stored container.
							if (sourceModel != null && !getMover().getSource().equals(destinationModelVM)) {
								if (((ContainerVM) destinationModelVM).hasSubContainers()) {
									retVal = null;
								} else {
									// Only the first selected entry is inspected. A definition
									// goes to the first matching definition in the destination if
									// one exists, otherwise to the container itself; any other
									// entry goes to the container.
									i item = getItems().get(getItems().keyAt(0));
									if (item.getType().equals(StockDefinition.class)) {
										StockDefinition sde = getPm().load(item);

										SameTypeAndWeightStockDefinitionQueryBuilder q = new SameTypeAndWeightStockDefinitionQueryBuilder();
										com.lanvavio.arch.db.query.Query baseQuery = q.createQuery(getPm(), ((ContainerVM) destinationModelVM).getModel(), sde);
										QueryListViewModel<StockDefinition, StockDefinitionVM> matchingDefs = new QueryListViewModel<StockDefinition, StockDefinitionVM>(getPm(), baseQuery,
												StockDefinition.class, StockDefinitionVM.class);

										if (matchingDefs.size() > 0) {
											retVal = matchingDefs.getViewModel(0);
										} else {
											retVal = destinationModelVM;
										}
									} else {
										retVal = destinationModelVM;
									}
								}
							}
						}
					} else if (destinationModelVM instanceof StockDefinitionVM) {
						if (!(sourceModel instanceof ContainerVM)) {
							if (sourceModel instanceof StockDefinitionVM) {
								com.lanvavio.arch.tools.vm.MeasurementValueVM unitVM1 = ((StockDefinitionVM) sourceModel).getUnitOfAccountVM();
								com.lanvavio.arch.tools.vm.MeasurementValueVM unitVM2 = ((StockDefinitionVM) destinationModelVM).getUnitOfAccountVM();

								StockItemTypeVM foodCat1 = ((StockDefinitionVM) sourceModel).getTypeVM();
								StockItemTypeVM foodCat2 = ((StockDefinitionVM) destinationModelVM).getTypeVM();

								ComplexViewModel<?> foodDetails1 = foodCat1.getDetailsVM();
								ComplexViewModel<?> foodDetails2 = foodCat2.getDetailsVM();

								// A definition onto a definition needs equal type details and
								// equal unit of account view models. Dropping it on the very same
								// view model instance yields null, as does any mismatch.
								if (foodDetails1.equals(foodDetails2)) {
									if (unitVM1.equals(unitVM2)) {
										if (sourceModel == destinationModelVM) {
											retVal = null;
										} else {
											retVal = destinationModelVM;
										}
									}
								}
							}
						}
					}
				}
				return retVal;
			}

			@Override
			public ComplexViewModel moveCommit(ComplexViewModel destinationModel) {
				// The destination is checked again so the commit acts on the same target that
				// checkMove would choose for it.
				ComplexViewModel destinationChecked = (ComplexViewModel) checkMove((com.lanvavio.arch.mvvm.vm.IViewModel<?>) destinationModel);
				if (destinationModel != destinationChecked && ((s) destinationChecked.getModel()).getDbId() == null) {
					// a new, not yet persisted definition is added to the destination container first
					((ContainerVM) destinationModel).getItemVMs().add(destinationChecked);
					((ContainerVM) destinationModel).commit();
				} else {
					SparseArray<i> items = getItems();
					// An empty selection, or a missing first entry, returns null before the source
					// or the selection is touched.
					if (items.size() == 0) {
						return null;
					}
					i myItem = items.get(items.keyAt(0));
					if (myItem == null) {
						return null;
					}
					if (myItem.getType().equals(StockDefinition.class)) {
						// A definition dropped on another definition is split into its stock
						// items. The loaded definition becomes the new source, and each item is
						// added under its position, e.g. three items give (0,id0), (1,id1),
						// (2,id2).
						if (destinationChecked.getClass().equals(StockDefinitionVM.class)) {
							StockDefinition def1 = getPm().load(myItem);

							setSource(getPm().getMVVM().createVM(def1));
							// The selection is cleared first, so the definition entry itself is
							// not moved along with its items.
							clear();
							List<StockItem> myItems = def1.getItems();
							List<Pair<Integer, i>> mySourceItems = new ArrayList<Pair<Integer, i>>();

							for (int pos = 0; pos < myItems.size(); pos++) {
								mySourceItems.add(new Pair<Integer, i>(pos, myItems.get(pos).getDbId()));
							}

							addItems(mySourceItems);
						}
					}
				}
				return destinationChecked;
			}
		});
		// Runs the check once against the source itself during construction; the returned value is
		// not used.
		checkMove(source);
	}

	/**
	 * Takes an explicit resolver; the first constructor delegates here before it installs its
	 * check command.
	 */
	public ContainerItemMoverVM(PersistenceManager pm, ComplexViewModel source, VMLinkResolver vmGetter) {
		super(pm, source, vmGetter);
	}

}
