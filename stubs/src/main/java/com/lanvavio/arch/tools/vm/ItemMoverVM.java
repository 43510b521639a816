package com.lanvavio.arch.tools.vm;

import android.util.Pair;
import android.util.SparseArray;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.VMLinkResolver;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.vm.StringFormatVM;

import java.util.List;

/**
 * Moves items (rows of the source view model's child list, remembered by list position and
 * database id) to another owner. The check command decides whether a destination takes them and
 * may prepare it; moveItems() then takes the rows out of the source list, adds them to the
 * destination's list and commits the destination, then the source.
 */
public class ItemMoverVM<S, D> extends ComplexViewModel<S> {

    /** Decides and prepares the destination of a move; by default every candidate is taken as it is. */
    public static abstract class CheckMoveCommand {

        private ItemMoverVM<?, ?> mover;

        @SuppressWarnings("rawtypes")
        public ItemMoverVM getMover() {
            return mover;
        }

        /** The real destination for a candidate, or null when the move is refused. */
        public IViewModel<?> checkMove(IViewModel<?> candidate) {
            return candidate instanceof ComplexViewModel ? checkMove((ComplexViewModel<?>) candidate) : candidate;
        }

        public ComplexViewModel<?> checkMove(ComplexViewModel<?> candidate) {
            return candidate;
        }

        /** Prepares the move to a candidate and returns the final destination (null: refused). */
        public IViewModel<?> moveCommit(IViewModel<?> candidate) {
            return candidate instanceof ComplexViewModel ? moveCommit((ComplexViewModel<?>) candidate) : candidate;
        }

        public ComplexViewModel<?> moveCommit(ComplexViewModel<?> candidate) {
            return candidate;
        }
    }

    private final PersistenceManager pm;
    private final VMLinkResolver<?> resolver;
    private ComplexViewModel<?> source;
    private CheckMoveCommand command;
    private final SparseArray<i> items = new SparseArray<>();
    private final SimpleValueVM<Integer> count = new SimpleValueVM<>(Integer.class, 0);
    private final StringFormatVM numberOfItemsText;

    public ItemMoverVM(PersistenceManager pm, ComplexViewModel<?> source, VMLinkResolver<?> resolver) {
        super(MVVM.getMVVM(pm));
        this.pm = pm;
        this.source = source;
        this.resolver = resolver;
        numberOfItemsText = new StringFormatVM("%d item(s) to move", count);
        registerChildVM(count);
        registerChildVM(numberOfItemsText);
    }

    public PersistenceManager getPm() {
        return pm;
    }

    @SuppressWarnings("rawtypes")
    public ComplexViewModel getSource() {
        return source;
    }

    public void setSource(ComplexViewModel<?> source) {
        this.source = source;
    }

    public void setCheckMoveCommand(CheckMoveCommand command) {
        this.command = command;
        if (command != null) {
            command.mover = this;
        }
    }

    /** The items to move: list position -> database id. */
    public SparseArray<i> getItems() {
        return items;
    }

    /** Adds (list position, database id) pairs. */
    public void addItems(List<? extends Pair<Integer, ?>> positionsAndIds) {
        for (Pair<Integer, ?> item : positionsAndIds) {
            items.put(item.first, (i) item.second);
        }
        count.set(items.size());
    }

    public void clear() {
        items.clear();
        count.set(0);
    }

    /** Whether a model (or its id) is among the items being moved. */
    public boolean hasItem(Object model) {
        Object id = model instanceof com.lanvavio.arch.db.s ? ((com.lanvavio.arch.db.s) model).getDbId() : model;
        for (int n = 0; id != null && n < items.size(); n++) {
            if (id.equals(items.valueAt(n))) {
                return true;
            }
        }
        return false;
    }

    public SimpleValueVM<String> getNumberOfItemsText() {
        return numberOfItemsText;
    }

    /** The real destination for a candidate, or null when the items cannot go there. */
    public IViewModel<?> checkMove(IViewModel<?> candidate) {
        return command != null ? command.checkMove(candidate) : candidate;
    }

    /**
     * Moves the items to the destination (as the check command prepares it): out of the source's
     * list, into the destination's list, then commits destination and source and forgets the
     * items. False when the destination is refused or there is nothing to move.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean moveItems(IViewModel<?> destination) {
        if (items.size() == 0 || checkMove(destination) == null) {
            return false;
        }
        IViewModel<?> target = command != null ? command.moveCommit(destination) : destination;
        if (target == null || source == null) {
            return false;
        }
        ListViewModel from = resolver.getVM(source);
        ListViewModel to = resolver.getVM(target);
        java.util.TreeMap<Integer, Object> moving = new java.util.TreeMap<>();
        for (int n = 0; n < items.size(); n++) {
            int position = positionOf(from, items.keyAt(n), items.valueAt(n));
            if (position >= 0) {
                moving.put(position, null);
            }
        }
        for (Integer position : moving.descendingKeySet()) {
            moving.put(position, from.remove((int) position));
        }
        for (Object model : moving.values()) {
            to.add(model);
        }
        target.commit();
        source.commit();
        clear();
        return true;
    }

    /** The list position of a row: the remembered one when the id still matches, else by id. */
    private static int positionOf(ListViewModel<?> list, int position, i id) {
        if (id == null) {
            return position < list.size() ? position : -1;
        }
        if (id.equals(list.getPersistable(position))) {
            return position;
        }
        for (int pos = 0; pos < list.size(); pos++) {
            if (id.equals(list.getPersistable(pos))) {
                return pos;
            }
        }
        return -1;
    }
}
