/*
 * Part of the Toy server stand-in (see ToyServer): the Nexon SN endpoints.
 */
package com.callalin.toyserver;

class NexonSNEndpoints {

    static void register(ToyServer server) {
    }
}
