package com.vellenia.imcvt.ble.interfaces;

/**
 * 解析数据后，存储接口
 */

public interface AnalyticDataInterface<T> {


    /**
     * 解析数据
     * @return
     */
    T analyticData(String dataString);

    /**
     * 返回数据的接口
     */
     interface  ReturnDataInterface<T>{
        /**
         *如何返回数据
          * @param t1
         */
        void returnValue(T t1);

        /**
         * 接收数据完成
         */
        void receiveComplete();
    }

    /**
     * 实时返回的数据接口
     * @param <M>
     */
    interface RealTimeDataInterface<M>{

        /**
         * 如何返回数据
         */
        void returnValue(M t1);
    }

    /**
     * 获取数据的命令
     * @return
     */
    String getTopString();


    /**
     * 获取notifi的uuid
     * @return
     */
    String notifiUuId();
}
