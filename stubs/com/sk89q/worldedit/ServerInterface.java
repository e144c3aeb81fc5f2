// Stand-in for WorldEdit (stubs/, see README): the server WorldEdit runs on.
package com.sk89q.worldedit;

public class ServerInterface {
}
