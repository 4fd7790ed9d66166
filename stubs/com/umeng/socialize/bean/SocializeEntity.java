// Stands in for the UMeng social SDK's SocializeEntity (com.umeng.socialize.bean); callers only
// receive it in a callback.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
