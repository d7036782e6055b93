package fr.evbeno.events.disguise;

/**
 * What a disguise imitates: an entity or a block.
 */
public enum DisguiseKind {
    /** From an entity type or a copied entity, the twin is an entity. */
    ENTITY,
    /** From a block state. */
    BLOCK,
}
