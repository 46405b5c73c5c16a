/*
 * Holds a player's id, display name and suspicion score for ranking.
 */
package fr.valrirex.neoantixray;

import java.util.UUID;

record Score(UUID id, String name, double value) {}
