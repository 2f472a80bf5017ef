/*
 * Contract for a group tactic: it reports its id, whether it is feasible, a weighted utility score
 * and member roles, and whether those roles still hold.
 */
package com.ralreza.tacz_sewv.entity.ai.command;

import com.ralreza.tacz_sewv.entity.ai.utility.UtilityWeights;

public interface Play {
    PlayId id();

    boolean feasible(BattleField battleField, GroupSnapshot group);

    double score(BattleField battleField, GroupSnapshot group, UtilityWeights weights);

    Roles assignRoles(BattleField battleField, GroupSnapshot group);

    boolean stillValid(BattleField battleField, GroupSnapshot group, Roles roles);
}
