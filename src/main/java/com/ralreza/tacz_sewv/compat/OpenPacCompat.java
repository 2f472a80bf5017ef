package com.ralreza.tacz_sewv.compat;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

/**
 * Open Parties and Claims ({@code openpartiesandclaims}) bridge: chunk claim owners, party
 * alliances and party names ("OP factions"), read through its server API. With the mod absent
 * there are no claims, no parties and so no alliances.
 */
public final class OpenPacCompat {

  public static final String MODID = "openpartiesandclaims";

  private static final String SERVER_API = "xaero.pac.common.server.api.OpenPACServerAPI";

  private static final SoftApi API = new SoftApi("Open Parties and Claims");

  private OpenPacCompat() {}

  public static boolean isLoaded() {
    return ModList.get().isLoaded(MODID);
  }

  /** Owner of the claim over {@code pos}; null for unclaimed land. */
  @Nullable
  public static UUID claimOwnerId(ServerLevel level, BlockPos pos) {
    Object claims = API.call(api(level.m_7654_()), "getServerClaimsManager");
    // Claims are per chunk, looked up by dimension id and chunk coordinates.
    Object claim = API.call(claims, "get", level.m_46472_().m_135782_(),
        pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    return API.call(claim, "getPlayerId") instanceof UUID owner ? owner : null;
  }

  /**
   * Whether {@code a} counts {@code b} as a friend: both in one party, or a's party lists b's party
   * as an ally. Players without a party are allied with nobody here.
   */
  public static boolean allied(MinecraftServer server, UUID a, UUID b) {
    if (a == null || b == null) {
      return false;
    }
    Object parties = API.call(api(server), "getPartyManager");
    Object partyA = API.call(parties, "getPartyByMember", a);
    Object idB = API.call(API.call(parties, "getPartyByMember", b), "getId");
    if (partyA == null || idB == null) {
      return false;
    }
    return idB.equals(API.call(partyA, "getId")) || API.isTrue(partyA, "isAlly", idB);
  }

  /** Name of the party {@code id} belongs to; null without a party. */
  @Nullable
  public static String factionName(MinecraftServer server, UUID id) {
    if (id == null) {
      return null;
    }
    Object party = API.call(API.call(api(server), "getPartyManager"), "getPartyByMember", id);
    return API.call(party, "getDefaultName") instanceof String name ? name : null;
  }

  @Nullable
  private static Object api(@Nullable MinecraftServer server) {
    return server == null || !isLoaded() ? null : API.callStatic(SERVER_API, "get", server);
  }
}
