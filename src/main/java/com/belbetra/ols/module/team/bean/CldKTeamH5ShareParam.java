package com.belbetra.ols.module.team.bean;

/** H5分享页的参数，字段见CldKTeamShareParm */
public class CldKTeamH5ShareParam extends CldKTeamShareParm {
}
