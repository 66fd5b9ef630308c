package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop

/**
 * The named cells of a shape, geometry part or control point; [code] and [label] name its kind.
 */
class MetaData(val code: String?, val label: String?) {

    val cells = mutableListOf<MetaDataCell>()

    fun newCell(name: String, prop: Prop<*>, alias: String? = null, readOnly: Boolean = false, expert: Boolean = false) =
        MetaDataCell(name, prop, alias, readOnly, expert).also { cells.add(it) }

    /**
     * The first cell with this name or alias.
     */
    fun findCell(name: String) = cells.firstOrNull { it.name == name || it.aliases.contains(name) }
}

class MetaDataCell(val name: String, val prop: Prop<*>, alias: String? = null, val readOnly: Boolean = false, val expert: Boolean = false) {

    val aliases = listOfNotNull(alias).toMutableList()

    fun addAliases(vararg names: String) = apply { aliases.addAll(names) }
}

interface MetaDataAware {
    fun metaData(): MetaData
}
