package selnenia.core;

import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * The aliases of the listed certificates, in the order of the table's rows, with the table model
 * that shows them. Row i of the model belongs to alias i.
 */
public class TableEntriesBean {

    private final List<String> aliases;
    private final DefaultTableModel tableModel;

    public TableEntriesBean(List<String> aliases, DefaultTableModel tableModel) {
        this.aliases = aliases;
        this.tableModel = tableModel;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }
}
