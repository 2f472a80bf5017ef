package com.ralreza.tacz_sewv.bridge;

/** The territory post a unit is assigned to. */
public interface ITerritoryPost {
    boolean sewv$hasTerritoryPost();
    boolean sewv$hasReachedTerritoryPost();
    /** Posts the unit (its centre is kept by {@code TerritorySupport}) or releases it. */
    void sewv$setTerritoryPost(boolean post);
    void sewv$setTerritoryReached(boolean reached);

    /** True once the post's territory is lost. */
    boolean sewv$isTerritoryLost();
}
