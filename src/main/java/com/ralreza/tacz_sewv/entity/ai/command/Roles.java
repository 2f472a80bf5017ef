package com.ralreza.tacz_sewv.entity.ai.command;

/** The role of every unit in a squad play, as {@link Play#assignRoles} hands them out. */
public final class Roles {
    public final Assignment[] assignments;

    public Roles(Assignment[] assignments) {
        this.assignments = assignments;
    }
}
