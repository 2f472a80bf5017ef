/*
 * Picks players in a shuffled round-robin. The online UUIDs are shuffled with Fisher-Yates and
 * dealt one at a time through cursor; the deck is reshuffled when it runs out or when the online
 * set changes, so within one deal each player comes up once. next returns the first dealt UUID
 * that the predicate accepts, or null after the try limit.
 */
package com.ralreza.tacz_sewv.procedural.marks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public final class MarkDeck {

    private final List<UUID> deck = new ArrayList<>();
    private final Set<UUID> roster = new HashSet<>();
    private int cursor;

    @Nullable
    public UUID next(Collection<UUID> online, Predicate<UUID> eligible, Random random) {
        if (online.isEmpty()) {
            return null;
        }
        if (!roster.equals(new HashSet<>(online))) {
            reshuffle(online, random);
        }
        // Twice the deck size covers a full pass even when starting mid-deck; with 3 players and
        // cursor at 2, the 6 tries reach every player.
        for (int tries = 0; tries < deck.size() * 2; tries++) {
            if (cursor >= deck.size()) {
                reshuffle(online, random);
            }
            UUID who = deck.get(cursor++);
            if (eligible.test(who)) {
                return who;
            }
        }
        return null;
    }

    private void reshuffle(Collection<UUID> online, Random random) {
        deck.clear();
        deck.addAll(online);
        // Swaps each slot with a random slot at or below it, so every ordering is equally likely.
        for (int i = deck.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            UUID t = deck.get(i);
            deck.set(i, deck.get(j));
            deck.set(j, t);
        }
        roster.clear();
        roster.addAll(online);
        cursor = 0;
    }
}
