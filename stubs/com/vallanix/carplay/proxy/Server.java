// Stand-in for the head unit's CarPlay service SDK: a CarPlay server, named in its callbacks.
package com.vallanix.carplay.proxy;

public class Server {
}
