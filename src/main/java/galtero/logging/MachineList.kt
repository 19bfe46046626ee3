/*
 * Pairs a logger context with a list of BeaconMachine entries.
 */
package galtero.logging

import model.BeaconMachine
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class MachineList(
    val context: GalteroLoggerContext,
    val machines: List<BeaconMachine>
) {}
