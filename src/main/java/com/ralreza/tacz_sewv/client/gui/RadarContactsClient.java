package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.fpas.RadarContact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** Client cache of the FPAS radar contacts last sent for each beacon. */
public final class RadarContactsClient {
    private static final Map<BlockPos, List<RadarContact>> CONTACTS = new HashMap<>();

    private RadarContactsClient() {}

    /** The beacon's contacts; empty until the server sent some. */
    public static List<RadarContact> forPos(BlockPos pos) {
        return CONTACTS.getOrDefault(pos, List.of());
    }

    /** Replaces the beacon's contacts with the latest list. */
    public static void accept(BlockPos pos, List<RadarContact> contacts) {
        CONTACTS.put(pos.m_7949_(), List.copyOf(contacts));
    }
}
