package com.ss.aris.open.pipes.search;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/** A pipe holding many items (apps, contacts...), found by their searchable names. */
public abstract class SearchablePipe extends BasePipe {

    private final Map<String, Pipe> items = new LinkedHashMap<>();
    protected AbsTranslator translator;

    public SearchablePipe(int id) {
        super(id);
    }

    /** keeps the item, by its executable */
    protected void putItemInMap(Pipe item) {
        item.setBasePipe(this);
        items.put(item.getExecutable(), item);
    }

    protected void removeItemInMap(Pipe item) {
        items.remove(item.getExecutable());
    }

    protected void clearMap() {
        items.clear();
    }

    /** all items, in the order they were put */
    public ArrayList<Pipe> getAll() {
        return new ArrayList<>(items.values());
    }

    /** the items whose name the keyword matches */
    protected TreeSet<Pipe> search(String keyword) {
        TreeSet<Pipe> result = new TreeSet<>();
        for (Pipe p : items.values()) if (AbsTranslator.matches(p.getSearchableName(), keyword)) result.add(p);
        return result;
    }

    /** a segment that starts a chain searches the items with the whole text typed */
    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        callback.onSearchResult(previous == null && !input.trim().isEmpty() ? search(input.trim()) : null, new Instruction(input));
    }

    @Override
    public Pipe getByValue(String value) {
        return items.get(value);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        this.translator = translator;
        listener.onItemsLoaded(this, total);
    }
}
