// Stand-in for the game SDK base library's ReplacebyPatch, which no registry serves.
// ReportInfo only names its class, so an empty marker annotation is enough here.
package com.netease.ntunisdk.base;

public @interface ReplacebyPatch {
}
