/*
 * Searches for a route between two tiles on a walkable layer. It seeds a queue with the start
 * node, then repeatedly takes the current node and expands it until a node matches the target or
 * the queue has no current node left. The matched node's parent chain is then walked back into a
 * start-to-target coordinate array. A single shared instance is created lazily.
 */
package com.obvilio.gameUtil;

public class PathFinder {
    private static PathFinder instance;

    // ========== 对外接口 ==========

    /**
     * 寻路：从 (sx,sy) 到 (tx,ty)，在 walkable 图层上展开
     *
     * @return 路径数组 byte[n][2]，每项为 {x,y}，从起点到终点；未找到返回 null。
     */
    public final byte[][] findPath( final int sx, final int sy, final int tx, final int ty, final com.obvilio.engine.TileMapLayer walkable ) {
        // 1. 初始化队列
        PathQueue q = new PathQueue( );
        q.seed( new PathNode( sx, sy, null ) );

        // 2. 逐个展开节点
        for ( ;; ) {
            PathNode cur = q.current( );
            if ( cur == null ) {
                return null; // 无路可达
            }
            if ( cur.matches( tx, ty ) ) {
                // 终点命中，回溯构造路径
                return buildPath( cur );
            }
            // 继续展开
            cur.expand( walkable, q );
            q.advance( );
        }
    }

    // 回溯父链，构造路径
    private final byte[][] buildPath( final PathNode t ) {
        // 第一次遍历：算长度
        int len = 0;
        for ( PathNode p = t; p != null; p = p.parent ) {
            ++len;
        }
        // 第二次遍历：填
        PathNode p = t;
        byte[][] path = new byte[ len ][2];
        // The parent chain runs from the target back to the start, so filling from the last slot
        // down puts the start at index 0; a chain of three nodes fills slots 2, 1, then 0.
        for ( int i = len - 1; i >= 0; i-- ) {
            path[ i ][ 0 ] = p.x;
            path[ i ][ 1 ] = p.y;
            p = p.parent;
        }
        return path;
    }

    // ========== 单例 ==========

    public static final PathFinder getInstance( ) {
        if ( instance == null ) {
            instance = new PathFinder( );
        }
        return instance;
    }

    private PathFinder( ) {
    }

}
